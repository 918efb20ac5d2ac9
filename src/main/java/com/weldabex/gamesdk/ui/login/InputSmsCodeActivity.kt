/*
 * Runs the SMS code entry screen for a phone number passed in the intent. It shows a 60-second
 * resend countdown and logs in as soon as four characters are typed. initView reads the number,
 * binds the views and starts smsCountdown, while initListener wires the back, resend and
 * text-change handlers. A successful login fills the shared ReturnResult, sends it to Unity
 * through GameSdkBridge and closes all pages. Resend goes through LoginRepository.getSmsCode and,
 * on failure code 9, through geeTestGetCode. The GeeTest helper is created in initView and
 * released in onDestroy.
 */
package com.weldabex.gamesdk.ui.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.ui.view.SeparatedEditText
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import com.weldabex.gamesdk.utils.UserInfoUtil
import com.weldabex.gamesdk.utils.Utils
import com.weldabex.gamesdk.utils.clear
import com.weldabex.gamesdk.utils.closeAllPage
import com.weldabex.gamesdk.utils.geetest.GeeTestUtil
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort
import com.weldabex.gamesdk.utils.trimAll

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

//输入验证码ui
class InputSmsCodeActivity : BaseActivity() {

    /**
     * Seconds left before resend is allowed; smsCountdown resets it to 60, and every running
     * countdown loop decrements this same field.
     */
    private var smsCount = 60
    /**
     * One result object for the screen; each successful login overwrites its data before it is
     * sent to Unity.
     */
    private val returnResult = ReturnResult().apply {
        backType = 1
    }

    private lateinit var phoneNumber: String
    private lateinit var etMsgCode: SeparatedEditText
    private lateinit var ivBack: View
    private lateinit var tvReSend: TextView
    private lateinit var tvMsgCodeDesc: TextView

    private var geeTestUtil: GeeTestUtil? = null

    override fun layoutId(): Int {
        return R.layout.sdk_activity_input_sms_code
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()

        geeTestUtil = GeeTestUtil()
        geeTestUtil?.onCreate(this)

        // A missing extra becomes an empty string, and an empty number finishes the screen before
        // any view is looked up.
        phoneNumber = intent.getStringExtra("phoneNumber") ?: ""
        if (phoneNumber.isEmpty()) {
            finish()
            return
        }

        tvMsgCodeDesc = findViewById(R.id.tvMsgCodeDesc)
        etMsgCode = findViewById(R.id.etMsgCode)
        ivBack = findViewById(R.id.ivBack)
        tvReSend = findViewById(R.id.tvReSend)

        // The label shows the number as it was passed; trimAll is applied only afterwards, so
        // requests use the trimmed form.
        tvMsgCodeDesc.text = String.format("验证码已发送至 +86 %s", phoneNumber)
        phoneNumber = phoneNumber.trimAll()

        // Posting defers the focus request until the view's message queue runs it, after the
        // current setup pass.
        etMsgCode.post {
            etMsgCode.requestFocus()
        }

        smsCountdown()
    }

    private fun smsCountdown() {
        smsCount = 60
        // Each call launches a new loop and does not cancel earlier ones. Starting from 60, the
        // first pass shows "59s", the 59th shows "1s", and the 60th reaches 0, shows the resend
        // text and ends the loop.
        lifecycleScope.launch {
            while (isActive && smsCount > 0) {
                smsCount -= 1
                if (smsCount > 0) {
                    SpanUtil.with(tvReSend)
                        .append("$smsCount" + "s")
                        .setForegroundColor(ResUtil.getColor(R.color.sdk_color_16151A))
                        .setBold()
                        .append(" 后可重新获取验证码")
                        .create()
                } else {
                    SpanUtil.with(tvReSend)
                        .append("重新获取验证码")
                        .setForegroundColor(ResUtil.getColor(R.color.sdk_color_A36AFF))
                        .setBold()
                        .create()
                }
                // The delay comes after the label update, so the first value appears at once.
                delay(1000L)
            }
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        tvReSend.setOnClickListener {
            // Resend is gated on the exact label text, so clicks during the countdown do nothing;
            // this string must match the one set in smsCountdown.
            if ("重新获取验证码" == tvReSend.text.toString()) {
                getSmsCode()
                etMsgCode.clear()
            }
        }

        etMsgCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                //输入验证码,登录
                if (s.toString().length == 4) {
                    smsLogin(s.toString())
                }
            }
        })
    }

    private fun smsLogin(smsCode: String) {
        lifecycleScope.launch {
            showLoading()
            when (val result = LoginRepository.smsLogin(phoneNumber, smsCode)) {
                is HttpResult.Failure -> {
                    toastShort("登录失败")
                }

                is HttpResult.Success -> {
                    result.response.let {
                        // A response code of 0 means success; any other code shows the server
                        // message or a default.
                        if (it.code == 0) {
                            KeyboardUtils.hideSoftInput(this@InputSmsCodeActivity)

                            // A null userdata or null flag counts as false, so newreg is sent as
                            // 0.
                            val isNewUser = it.userdata?.newreg ?: false
                            val isBack = it.userdata?.back ?: false
                            //上报服务端注册事件
                            Utils.reportServerRegisterEvent(isNewUser, isBack, sdkInitData)

                            returnResult.data = ReturnData(
                                code = 0,
                                msg = "登录成功",
                                token = UserInfoUtil.userCookie(),
                                status = 0,
                                newreg = if (isNewUser) 1 else 0,
                                macAddress = AppUtil.macAddress,
                                loginType = "phone"
                            )
                            GameSdkBridge.callUnity(returnResult)
                            // Unity is notified before every SDK page is closed.
                            closeAllPage()
                        } else {
                            toastShort(it.msg ?: "登录失败")
                        }
                    }
                }
            }
            hideLoading()
        }
    }

    //获取验证码
    private fun getSmsCode() {
        lifecycleScope.launch {
            showLoading()
            when (val result =
                LoginRepository.getSmsCode(phoneNumber, getSmsCodeType = 1, sdkInitData.appPlatform)) {
                is HttpResult.Failure -> {
                    // Code 9 switches to the GeeTest path instead of showing the failure message.
                    if (result.code == 9) {
                        geeTestGetCode()
                    } else {
                        toastShort(result.message)
                    }
                }

                is HttpResult.Success -> {
                    // The countdown restarts only after a successful request.
                    smsCountdown()
                    toastShort("验证码获取成功")
                }
            }
            hideLoading()
        }
    }

    private suspend fun geeTestGetCode() {
        try {
            // If geeTestUtil is null or returns null, nothing is shown and no countdown starts.
            geeTestUtil?.openGeeTest(phoneNumber,true)?.let {
                when (it) {
                    is HttpResult.Failure -> {
                        toastShort("获取验证码失败")
                    }

                    is HttpResult.Success -> {
                        smsCountdown()
                        toastShort("验证码获取成功")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception message can be null and is passed to the toast unchanged.
            toastShort(e.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The GeeTest helper is released after the base class finishes its own teardown.
        geeTestUtil?.onDestroy()
    }
}
