/*
 * Runs one screen that verifies a new device, changes the phone number or binds one, chosen by the
 * integer "type" extra that initView reads. The user fills a phone field and an SMS code field.
 * clickVerification asks LoginRepository for a code and falls back to a GeeTest challenge on
 * failure code 9. Either kind of success starts the resend countdown. loginVerificationOrBindPhone
 * then submits the number and code, and on server code 0 reports to Unity through GameSdkBridge
 * and closes all pages. updateNextBtn reruns on every edit and reads countdownJob to decide
 * whether each button is enabled.
 */
package com.weldabex.gamesdk.ui.login

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.LoginBindParams
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.LoginResp
import com.weldabex.gamesdk.data.LoginUserData
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.UserInfoUtil
import com.weldabex.gamesdk.utils.Utils
import com.weldabex.gamesdk.utils.clear
import com.weldabex.gamesdk.utils.closeAllPage
import com.weldabex.gamesdk.utils.formatPhoneNumber
import com.weldabex.gamesdk.utils.getContent
import com.weldabex.gamesdk.utils.getContentTrim
import com.weldabex.gamesdk.utils.hasContent
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort
import com.weldabex.gamesdk.utils.geetest.GeeTestUtil

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 登录绑定
 */
internal class LoginBindActivity : BaseActivity() {

    private lateinit var tvToolbarRight: TextView
    private lateinit var tvTitle: TextView
    private lateinit var etPhoneNumber: EditText
    private lateinit var btnBind: TextView
    private lateinit var root: View
    private lateinit var ivBack: View
    private lateinit var ivEtDelete: View
    private lateinit var etSmsCode: EditText
    private lateinit var tvGetSmsCode: TextView

    /**
     * Created in initView and released in onDestroy; geeTestGetCode returns quietly when it is
     * null.
     */
    private var geeTestUtil: GeeTestUtil? = null

    /**
     * 0-新设备验证，2-修改手机号，其他-绑定手机号
     */
    private var type = 0
    /**
     * Shown prefilled only for type 0.
     */
    private var phoneNumber: String? = null
    /**
     * For type 0 the SMS request goes to this value, or to an empty string if the extra is absent,
     * not to the visible number.
     */
    private var encryptedTel: String? = null
    /**
     * Used only when type is neither 0 nor 2.
     */
    private var pageTitle: String? = null

    private var isClearCookie: Boolean = true

    //是否直接加入游戏
    private var directJoinGame: Boolean = false

    //是否是回流用户
    private var isBackUser: Boolean = false

    /**
     * A single instance is reused; its data is filled on a successful submit just before it is
     * passed to callUnity.
     */
    private val returnResult = ReturnResult().apply {
        backType = 1
    }

    override fun layoutId(): Int = R.layout.sdk_activity_login_bind

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()
        KeyboardUtils.clickBlankArea2HideSoftInput(findViewById(R.id.root))
        tvToolbarRight = findViewById(R.id.tvToolbarRight)
        tvTitle = findViewById(R.id.tvTitle)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        btnBind = findViewById(R.id.btnBind)
        root = findViewById(R.id.root)
        ivBack = findViewById(R.id.ivBack)
        ivEtDelete = findViewById(R.id.ivEtDelete)
        etSmsCode = findViewById(R.id.etSmsCode)
        tvGetSmsCode = findViewById(R.id.tvGetSmsCode)
        geeTestUtil = GeeTestUtil()
        geeTestUtil!!.onCreate(this@LoginBindActivity)

        // Missing extras fall back to these defaults, so an intent without "type" opens new-device
        // verification.
        type = intent.getIntExtra("type", 0)
        phoneNumber = intent.getStringExtra("phoneNumber")
        encryptedTel = intent.getStringExtra("encryptedTel")
        pageTitle = intent.getStringExtra("pageTitle")
        isClearCookie = intent.getBooleanExtra("isClearCookie", true)
        directJoinGame = intent.getBooleanExtra("directJoinGame", false)

        isBackUser = intent.getBooleanExtra("isBackUser", false)

        // Type 2 only reveals the toolbar action and keeps the layout title. Type 0 prefills and
        // locks the number. Other types use pageTitle if it is given, and the field and button
        // text are changed only when no title is given.
        if (type == 2) {
            tvToolbarRight.visibility = View.VISIBLE
        } else if (type == 0) {
            tvTitle.text = "新设备验证"
            etPhoneNumber.setText(phoneNumber)
            etPhoneNumber.isEnabled = false
        } else {
            if (!pageTitle.isNullOrEmpty()) {
                tvTitle.text = pageTitle
            } else {
                tvTitle.text = "手机号绑定"
                etPhoneNumber.isEnabled = true
                btnBind.text = "立即绑定"
            }
        }
    }

    /**
     * Every listener here touches views bound in initView, so initView must have run first.
     */
    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        ivEtDelete.setOnClickListener {
            etPhoneNumber.clear()
        }
        tvToolbarRight.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@LoginBindActivity)
            finish()
        }
        tvGetSmsCode.setOnClickListener {
            clickVerification()
        }
        btnBind.setOnClickListener {
            loginVerificationOrBindPhone()
        }
        // Runs once before the watchers exist, so the buttons already match the number that type 0
        // prefilled.
        updateNextBtn()
        etPhoneNumber.formatPhoneNumber()
        // Both watchers rerun updateNextBtn after each edit, so the button states follow the field
        // contents.
        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateNextBtn()
            }
        })
        etSmsCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateNextBtn()
            }
        })
    }

    /**
     * 绑定手机 或 设备验证
     */
    private fun loginVerificationOrBindPhone() {
        // Type 0 submits an empty mobile, so only the SMS code comes from the user; the other
        // types send the typed number with spaces trimmed.
        val mobile = if (type == 0) ""
        else etPhoneNumber.getContentTrim()
        val code = etSmsCode.getContent()
        val params = LoginBindParams(mobile, code)
        lifecycleScope.launch {
            showLoading()
            // Only type 2 calls editMobile; types 0 and 1 and any other value go through
            // smsverify.
            val result = if (type != 2) {
                LoginRepository.smsverify(params)
            } else {
                LoginRepository.editMobile(params)
            }
            // A transport Failure and a Success with a nonzero code both show a toast, and the
            // page stays open so the user can retry.
            when (result) {
                is HttpResult.Failure -> {
                    if (type == 0) {
                        toastShort("设备验证失败")
                    } else {
                        toastShort("绑定手机号失败")
                    }
                }
                is HttpResult.Success -> {
                    val response: LoginResp = result.response
                    if (response.code == 0) {
                        KeyboardUtils.hideSoftInput(this@LoginBindActivity)
                        val successMessage = if (type == 0) "新设备验证成功"
                        else "绑定成功"
                        val userdata: LoginUserData? = response.userdata
                        // A missing userdata counts as neither newly registered nor returning.
                        val newReg = userdata?.newreg ?: false
                        val back = userdata?.back ?: false
                        Utils.reportServerRegisterEvent(newReg, back, sdkInitData)
                        // The boolean newReg is sent as 1 or 0, with the current cookie and
                        // operation "bind".
                        returnResult.data = ReturnData(
                            0,
                            successMessage,
                            UserInfoUtil.userCookie(),
                            isNewReg = if (newReg) 1 else 0,
                            macCode = AppUtil.macAddress,
                            operation = "bind"
                        )
                        // Unity is notified before closeAllPage tears the screen down.
                        GameSdkBridge.callUnity(returnResult)
                        toastShort(successMessage)
                        closeAllPage()
                    } else {
                        toastShort(
                            response.msg ?: if (type != 0) "绑定手机号失败" else "设备验证失败"
                        )
                    }
                }
            }
            // Reached after either branch, so the loading indicator shown above is cleared for
            // both outcomes.
            hideLoading()
        }
    }

    /**
     * 点击获取验证码
     */
    private fun clickVerification() {
        // These checks apply to every type, even type 0, whose request then goes to encryptedTel
        // rather than this number.
        val mobile = etPhoneNumber.getContentTrim()
        if (mobile.isEmpty()) {
            toastShort("请输入手机号")
            return
        }
        if (mobile.length != 11) {
            toastShort("请输入正确的手机号")
            return
        }
        lifecycleScope.launch {
            showLoading()
            val phoneNumber = if (type == 0) {
                encryptedTel ?: ""
            } else {
                mobile
            }
            // The action code sent to getSmsCode is 5 for device verification and 3 for every
            // other type.
            val action = if (type == 0) {
                5
            } else {
                3
            }
            val result = LoginRepository.getSmsCode(phoneNumber, action, sdkInitData.appPlatform)
            when (result) {
                is HttpResult.Failure -> {
                    // Code 9 means a human check is needed. geeTestGetCode suspends inside this
                    // coroutine, so the loading indicator stays up until the challenge finishes.
                    if (result.code == 9) {
                        // 需要验证码验证
                        geeTestGetCode()
                    } else {
                        toastShort(result.message)
                    }
                }
                is HttpResult.Success -> {
                    smsCountdown()
                    toastShort("验证码获取成功")
                }
            }
            hideLoading()
        }
    }

    /**
     * Runs only from clickVerification's failure branch and mirrors its success handling by
     * starting the countdown and showing the same toast.
     */
    private suspend fun geeTestGetCode() {
        val geeTest = geeTestUtil ?: return
        try {
            // The GeeTest request goes to the same number as the direct request: encryptedTel for
            // type 0, the typed number otherwise.
            val smsPhone = if (type == 0) encryptedTel ?: "" else etPhoneNumber.getContentTrim()
            //弹出极验验证
            when (geeTest.openGeeTest(smsPhone, true)) {
                is HttpResult.Failure -> {
                    toastShort("获取验证码失败")
                }
                is HttpResult.Success -> {
                    smsCountdown()
                    toastShort("验证码获取成功")
                }
            }
        } catch (ex: Exception) {
            // Any exception from the challenge is logged and shown as a toast instead of escaping
            // the coroutine.
            ex.printStackTrace()
            toastShort(ex.message)
        }
    }

    /**
     * Shared between smsCountdown's loop and its restart, which sets it back to 60.
     */
    private var smsCount = 60

    /**
     * Read by updateNextBtn so that typing cannot re-enable the send button during a countdown.
     */
    private var countdownJob: Job? = null

    @SuppressLint("SetTextI18n")
    private fun smsCountdown() {
        // The previous job is cancelled so two loops never decrement smsCount together. Starting
        // at 60, the first pass shows 59 seconds, and the sixtieth pass, about 59 seconds later,
        // reaches 0, restores the label and re-enables the button. The loop then breaks on its
        // next check.
        smsCount = 60
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            while (isActive) {
                if (smsCount <= 0) {
                    break
                }
                --smsCount
                if (smsCount > 0) {
                    tvGetSmsCode.alpha = 0.6f
                    tvGetSmsCode.isEnabled = false
                    tvGetSmsCode.text = String.format("重新发送(%ss)", smsCount)
                } else {
                    tvGetSmsCode.alpha = 1f
                    tvGetSmsCode.isEnabled = true
                    tvGetSmsCode.text = "获取验证码"
                }
                delay(1000)
            }
        }
    }

    /**
     * This also sets isEnabled and alpha on tvGetSmsCode, but leaves it disabled while the resend
     * countdown runs.
     */
    private fun updateNextBtn() {
        // getContent is the untrimmed text, so the length check below counts the separators that
        // formatting inserts.
        val phoneNumber = etPhoneNumber.getContent()
        // The send-code button is enabled at 13 characters of getContent() (the 3-4-4 form that
        // formatPhoneNumber() shows), while clickVerification separately requires exactly 11
        // characters from getContentTrim(). A request is sent only when both checks pass.
        if (phoneNumber.length == 13 && countdownJob?.isActive != true) {
            tvGetSmsCode.isEnabled = true
            tvGetSmsCode.alpha = 1f
        } else {
            tvGetSmsCode.isEnabled = false
            tvGetSmsCode.alpha = 0.6f
        }
        // The bind button needs only two non-empty fields; the number and code lengths are not
        // checked here.
        if (etPhoneNumber.hasContent() && etSmsCode.hasContent()) {
            btnBind.alpha = 1f
            btnBind.isEnabled = true
        } else {
            btnBind.alpha = 0.6f
            btnBind.isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // super.onDestroy runs first, and then the GeeTest helper is released.
        geeTestUtil?.onDestroy()
    }
}
