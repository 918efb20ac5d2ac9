// Stand-in for ShanYan's one-key login (com.chuanglan.shanyan_sdk.OneKeyLoginManager), a vendor AAR no
// registry serves. No carrier gateway is asked: the pre-fetch answers from the device's own SIM and line
// number (TelephonyManager), and loginAuth gives a token kept with the pre-fetched number.
package com.chuanglan.shanyan_sdk

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener
import org.json.JSONObject
import java.util.UUID

/**
 * init must succeed before getPhoneInfo, and loginAuth answers only after a pre-fetch has stored a
 * number. Every listener is called synchronously on the caller's thread before the method returns,
 * unlike the real SDK, whose answers wait on its network requests.
 */
class OneKeyLoginManager private constructor() {

    private var context: Context? = null
    private var appId: String? = null
    private var checkProcesses = false
    private var preLoginTimeout = 0

    /** The number fetched by getPhoneInfo, unmasked; null when there is none (the "scrip cache"). */
    private var number: String? = null
    private val tokens = HashMap<String, String>()

    fun init(context: Context?, appId: String, listener: InitListener) {
        if (context == null || appId.isEmpty()) {
            listener.getInitStatus(FAILURE, "context or appId is empty")
            return
        }
        this.context = context.applicationContext
        this.appId = appId
        listener.getInitStatus(SUCCESS, "init success")
    }

    fun getPhoneInfo(listener: GetPhoneInfoListener) {
        val context = context
        if (context == null) {
            listener.getPhoneInfoStatus(FAILURE, "not initialised")
            return
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm.simState != TelephonyManager.SIM_STATE_READY) {
            listener.getPhoneInfoStatus(FAILURE, "no SIM card ready")
            return
        }
        val line = try {
            @Suppress("DEPRECATION")
            tm.line1Number
        } catch (e: SecurityException) {
            null
        }
        val digits = line.orEmpty().filter { it.isDigit() }.takeLast(11)
        if (digits.isEmpty()) {
            listener.getPhoneInfoStatus(FAILURE, "the SIM reports no line number")
            return
        }
        val operator = getOperatorType(context)
        val protocol = PROTOCOLS[operator]
        if (protocol == null) {
            listener.getPhoneInfoStatus(FAILURE, "unsupported operator: ${tm.simOperator}")
            return
        }
        number = digits
        val masked = if (digits.length > 7) digits.take(3) + "****" + digits.takeLast(4) else digits
        val result = JSONObject()
            .put("innerCode", 0)
            .put("innerDesc", "pre-fetch success")
            .put("message", "pre-fetch success")
            .put("number", masked)
            .put("telecom", operator)
            .put("protocolName", protocol.first)
            .put("protocolUrl", protocol.second)
        listener.getPhoneInfoStatus(SUCCESS, result.toString())
    }

    fun loginAuth(listener: LoginAuthListener) {
        val number = number
        if (number == null) {
            listener.getLoginAuthStatus(FAILURE, "no pre-fetched number")
            return
        }
        // The token is a random id kept only in this map, so no server can exchange it for the
        // number, as the real SDK's token can be.
        val token = UUID.randomUUID().toString()
        tokens[token] = number
        listener.getLoginAuthStatus(AUTH_SUCCESS, JSONObject().put("token", token).toString())
    }

    fun checkProcessesEnable(enable: Boolean) {
        checkProcesses = enable
    }

    fun clearScripCache(context: Context) {
        number = null
    }

    fun getScripCache(context: Context): Boolean = number != null

    /**
     * The time is only kept; nothing here waits, so it never cuts a pre-fetch short as the real
     * SDK's setting does.
     */
    fun setTimeOutForPreLogin(time: Int) {
        preLoginTimeout = time
    }

    /** SIM cards in a ready state. */
    fun currentSimCounts(context: Context): Int {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT < 26) {
            return if (tm.simState == TelephonyManager.SIM_STATE_READY) 1 else 0
        }
        @Suppress("DEPRECATION")
        return (0 until tm.phoneCount).count { tm.getSimState(it) == TelephonyManager.SIM_STATE_READY }
    }

    /** "CMCC", "CUCC" or "CTCC" from the SIM's MCC+MNC, else "UNKNOWN_OPERATOR". */
    fun getOperatorType(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return when (tm.simOperator) {
            "46000", "46002", "46004", "46007", "46008" -> "CMCC"
            "46001", "46006", "46009" -> "CUCC"
            "46003", "46005", "46011" -> "CTCC"
            else -> "UNKNOWN_OPERATOR"
        }
    }

    companion object {
        private const val SUCCESS = 1022
        private const val AUTH_SUCCESS = 1000
        private const val FAILURE = 1023

        /** Each carrier's terms page, shown beside the one-key login button. */
        private val PROTOCOLS = mapOf(
            "CMCC" to ("中国移动认证服务条款" to "https://wap.cmpassport.com/resources/html/contract.html"),
            "CUCC" to ("中国联通认证服务协议" to "https://ms.zzx9.cn/html/oauth/protocol2.html"),
            "CTCC" to ("中国电信天翼账号服务条款" to "https://e.189.cn/sdk/agreement/detail.do?hidetop=true")
        )

        private val instance = OneKeyLoginManager()

        @JvmStatic
        fun getInstance(): OneKeyLoginManager = instance
    }
}
