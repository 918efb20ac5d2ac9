/*
 * Wraps the one-key login manager singleton in static helpers for init, phone-number pre-fetch,
 * authorization, and cache, SIM and operator queries. It turns the manager's (code, string)
 * callbacks into the listener interfaces declared at the end. Init and pre-fetch count code 1022
 * as success, while loginAuth counts 1000 as success and reads "token" from the JSON.
 * flushPhoneInfo adapts the callback-based getPhoneInfo into a coroutine through awaitPhoneInfo,
 * runs it on the main scope under a timeout and reports null on failure or timeout. Calls that
 * take a Context pass its applicationContext and fall back to a default value when the context is
 * null.
 */
package com.weldabex.gamesdk.utils.login

import android.content.Context
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.data.OneLoginInfo
import com.weldabex.gamesdk.getMainScope
import com.weldabex.gamesdk.utils.GsonUtil
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

object OneKeyLogin {

    /**
     * 获取当前运营商的简单名称
     * */
    @JvmStatic
    fun getOperatorTypeSimpleName(operatorType: String?): String {
        // Only these three codes are mapped; any other string, or null, gives "UNKNOWN_OPERATOR".
        return when (operatorType) {
            "CMCC" -> "中国移动"
            "CTCC" -> "中国电信"
            "CUCC" -> "中国联通"
            else -> "UNKNOWN_OPERATOR"
        }
    }

    /**
     * 预取号
     * @param timeout 超时时间
     * @param onResultCallback 预取号回调接口，失败或超时时返回null
     * */
    fun flushPhoneInfo(timeout: Int, onResultCallback: ((OneLoginInfo?) -> Unit)? = null) {
        // Launches on the scope from getMainScope() and returns immediately; the result reaches
        // the callback later from that coroutine.
        getMainScope().launch {

            // withTimeoutOrNull treats the value as milliseconds. For example, 3000 waits 3 s; if
            // awaitPhoneInfo has not resumed by then, the block is cancelled and yields null. Zero
            // or a negative value yields null at once.
            withTimeoutOrNull(timeout.toLong()) {
                try {
                    // Any exception from awaitPhoneInfo, including the NullPointerException that
                    // signals pre-fetch failure, becomes null, so the callback cannot tell failure
                    // from timeout.
                    awaitPhoneInfo()
                } catch (_: Exception) {
                    null
                }
            }.let {
                // The callback gets the OneLoginInfo on success and null otherwise; with no
                // callback the result is simply dropped.
                onResultCallback?.invoke(it)
            }
        }
    }

    /**
     * 通过协程调用预取号并直接获取回调数据
     * 预取号失败时抛出NullPointerException
     */
    private suspend fun awaitPhoneInfo(): OneLoginInfo {
        // No cancellation handler is registered, so after a timeout the pending getPhoneInfo
        // request may still call back; resuming an already cancelled continuation is ignored.
        return suspendCancellableCoroutine { continuation ->
            setTimeOutForPreLogin(10)
            getPhoneInfo(object : GetPhoneInfoListener {
                override fun onSuccess(oneLoginInfo: OneLoginInfo) {
                    continuation.resume(oneLoginInfo)
                }

                override fun onFailure(code: Int, result: String?) {
                    // The failure code and message are discarded; the exception only tells
                    // flushPhoneInfo that pre-fetch failed.
                    continuation.resumeWithException(NullPointerException())
                }
            })
        }

    }

    /**
     * 获取当前运营商类型
     * @param context 上下文
     * @return 运营商类型，获取失败时返回UNKNOWN_OPERATOR
     */
    @JvmStatic
    fun getOperatorType(context: Context?): String {
        // If the manager itself returns null, the elvis also falls back to "UNKNOWN_OPERATOR".
        return context
                ?.let { OneKeyLoginManager.getInstance().getOperatorType(it.applicationContext) }
                ?: "UNKNOWN_OPERATOR"
    }

    /**
     * 设置闪验页面自定义控件校验
     * @param enable true 使用闪验页面自定义控件校验  false 取消闪验页面自定义控件校验
     */
    fun checkProcessesEnable(enable: Boolean) {
        OneKeyLoginManager.getInstance().checkProcessesEnable(enable)
    }

    /**
     * 获取当前手机的sim卡数量
     * @param context 上下文
     * @return sim卡数量，context为空时返回0
     * */
    @JvmStatic
    fun getCurrentSimCount(context: Context?): Int {
        return context?.let {
            OneKeyLoginManager.getInstance().currentSimCounts(it.applicationContext)
        } ?: 0
    }

    /**
     * 初始化一键登录模块
     * @param context 上下文
     * @param appId 应用ID
     * */
    @JvmStatic
    fun init(context: Context?, appId: String) {
        // Delegates to the three-argument overload with no listener, so the outcome is visible
        // only through the success log.
        init(context, appId, null)
    }

    /**
     * 初始化一键登录模块
     * @param context 上下文
     * @param appId 应用ID
     * @param initListener 初始化回调
     * */
    @JvmStatic
    fun init(context: Context?, appId: String, initListener: InitListener? = null) {
        // Only code 1022 counts as success; every other code goes to onFailure together with its
        // result text, and without a listener a failure is silent.
        OneKeyLoginManager.getInstance()
                .init(context, appId) { code, result ->
                    if (1022 == code) {
                        GameSdk.log("OneLogin Init Success")
                        initListener?.onSuccess()
                    } else {
                        initListener?.onFailure(code, result)
                    }
                }
    }


    /**
     * 预取号
     * */
    @JvmStatic
    @JvmOverloads
    fun getPhoneInfo(phoneInfoCallback: GetPhoneInfoListener? = null) {
        // Success needs code 1022 and a non-empty result; the JSON is parsed into OneLoginInfo,
        // and a parse error is reported as code 0 with the exception message.
        OneKeyLoginManager.getInstance().getPhoneInfo { code, result ->
            if (1022 == code && !result.isNullOrEmpty()) {
                try {
                    GameSdk.log("OneLogin PreGet Success")
                    val oneLogin = GsonUtil.fromJson(result, OneLoginInfo::class.java)
                    phoneInfoCallback?.onSuccess(oneLogin)
                } catch (e: Exception) {
                    phoneInfoCallback?.onFailure(0, e.message)
                }
            } else {
                phoneInfoCallback?.onFailure(code, result)
            }
        }
    }


    /**
     * 唤起闪验授权页面并获取token
     * */
    @JvmStatic
    fun loginAuth(loginAuthListener: LoginAuthListener?) {
        // Code 1000 with non-empty JSON counts as success only if "token" is non-empty, otherwise
        // the result is onFailure(-1, ...). optString returns an empty string for a missing key,
        // so a missing token also ends at -1, and malformed JSON throws from the JSONObject
        // constructor inside this callback.
        OneKeyLoginManager.getInstance().loginAuth { code: Int, jsonString: String? ->
            if (1000 == code && jsonString?.isNotEmpty() == true) {
                val json = JSONObject(jsonString)
                val token = json.optString("token")
                if (token.isNullOrEmpty()) {
                    loginAuthListener?.onFailure(-1, "token is empty or null")
                } else {
                    loginAuthListener?.onSuccess(token)
                }
            } else {
                loginAuthListener?.onFailure(code, jsonString)
            }
        }
    }

    /**
     * 设置预取号超时时间
     * */
    @JvmStatic
    fun setTimeOutForPreLogin(time: Int) {
        OneKeyLoginManager.getInstance().setTimeOutForPreLogin(time)
    }

    /**
     * 获取缓存状态，context为空时返回false
     * */
    @JvmStatic
    fun getScripCache(context: Context?): Boolean {
        return context?.let {
            OneKeyLoginManager.getInstance().getScripCache(it.applicationContext)
        } ?: false
    }

    /**
     * 清除缓存
     * */
    @JvmStatic
    fun clearScripCache(context: Context?) {
        // apply runs with the context as receiver, so a null context does nothing.
        context?.apply {
            OneKeyLoginManager.getInstance().clearScripCache(this.applicationContext)
        }
    }


    /**
     * Listener for init; onFailure receives the manager's code and text unchanged.
     */
    interface InitListener {
        /**
         * 初始化成功
         * */
        fun onSuccess()

        /**
         * 初始化失败
         * @param code
         * @param result 失败提示
         * */
        fun onFailure(code: Int, result: String?)
    }

    /**
     * Used by getPhoneInfo and awaitPhoneInfo; onFailure gets code 0 when the JSON fails to parse,
     * and otherwise the manager's own code.
     */
    interface GetPhoneInfoListener {
        /**
         * 预取号成功
         * @param oneLoginInfo 预取号返回结果
         * */
        fun onSuccess(oneLoginInfo: OneLoginInfo)

        /**
         * 预取号失败
         * @param code
         * @param result 失败提示
         * */
        fun onFailure(code: Int, result: String?)
    }

    /**
     * onSuccess only ever receives a non-empty token; code -1 marks a success response that
     * carried no token.
     */
    interface LoginAuthListener {
        /**
         * @param token 授权返回的token
         * */
        fun onSuccess(token: String)

        /**
         * 授权失败
         * @param code
         * @param result 失败提示
         * */
        fun onFailure(code: Int, result: String?)
    }

}
