/*
 * Runs the account-recovery step that binds a new phone number, using a check token passed in the
 * launching intent. The user types a phone number and an SMS code; updateNextBtn enables or dims
 * the two buttons after every edit. Requesting a code calls LoginRepository.getSmsCode and, on
 * failure code 9, retries through the GeeTest captcha flow; either success starts a 60-second
 * resend countdown. Submitting sends token, phone and code to the server, and on an OK response
 * reports a ReturnResult to Unity through GameSdkBridge and closes all pages. initView must run
 * before initListener because the listeners use the lateinit views.
 */
package com.weldabex.gamesdk.ui.login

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
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.UserInfoUtil
import com.weldabex.gamesdk.utils.closeAllPage
import com.weldabex.gamesdk.utils.formatPhoneNumber
import com.weldabex.gamesdk.utils.getContent
import com.weldabex.gamesdk.utils.getContentTrim
import com.weldabex.gamesdk.utils.hasContent
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort
import com.weldabex.gamesdk.utils.geetest.GeeTestUtil

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FindAccountBindingNewPhoneActivity : BaseActivity() {
    //图像验证组件
    private var geeTestUtil: GeeTestUtil? = null
    private lateinit var ivBack: View
    private lateinit var tvGetSmsCode: TextView
    lateinit var etPhoneNumber: EditText
    lateinit var etSmsCode: EditText
    private lateinit var btnNext: TextView
    /**
     * Read from the "findAccountCheckToken" intent extra and sent with the bind request; when it
     * is absent or empty the screen finishes before any listener uses it.
     */
    lateinit var findAccountCheckToken: String

    override fun layoutId() = R.layout.sdk_activity_find_account_sms_verify

    /**
     * backType is fixed at 1; data is filled in only after a successful bind, just before the
     * result is passed to Unity.
     */
    val returnResult = ReturnResult().apply { backType = 1 }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()

        KeyboardUtils.clickBlankArea2HideSoftInput(findViewById(R.id.root))

        ivBack = findViewById(R.id.ivBack)
        tvGetSmsCode = findViewById(R.id.tvGetSmsCode)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        etSmsCode = findViewById(R.id.etSmsCode)
        btnNext = findViewById(R.id.btnNext)

        // A missing extra becomes "", so the empty check below covers both the absent and the
        // empty case.
        findAccountCheckToken = intent.getStringExtra("findAccountCheckToken") ?: ""
        if (findAccountCheckToken.isNullOrEmpty()) {
            // Returning here skips GeeTest setup, so geeTestUtil stays null and geeTestGetCode
            // later returns without doing anything.
            finish()
            return
        }

        //图像验证组件
        geeTestUtil = GeeTestUtil().apply { onCreate(this@FindAccountBindingNewPhoneActivity) }
    }

    override fun initListener() {
        ivBack.setOnClickListener { finish() }

        // Called once before the watchers are attached so both buttons start in the state that
        // matches the initial text.
        updateNextBtn()
        etPhoneNumber.formatPhoneNumber()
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

        btnNext.setOnClickListener {
            val phoneNumber = etPhoneNumber.getContentTrim()
            // Only the length of the getContentTrim result is checked; any other value stops here
            // with a toast and sends no request.
            if (phoneNumber.length != 11) {
                toastShort("请输入正确的手机号")
                return@setOnClickListener
            }

            // Loading stays visible for the whole request; hideLoading runs after either result
            // branch.
            lifecycleScope.launch {
                showLoading()
                val result = LoginRepository.unLoginBindNewPhoneNumberServer(
                    findAccountCheckToken,
                    phoneNumber,
                    etSmsCode.getContent()
                )
                when (result) {
                    is HttpResult.Failure -> {
                        toastShort(result.message)
                    }
                    is HttpResult.Success -> {
                        val resp = result.response
                        if (resp.isOk()) {
                            // Code 0 and the current user cookie plus MAC address are reported as
                            // the success payload.
                            returnResult.data = ReturnData(
                                code = 0,
                                message = "绑定成功",
                                token = UserInfoUtil.userCookie(),
                                mac = AppUtil.getMacAddress(),
                                type = "find_account_bind"
                            )
                            GameSdkBridge.callUnity(returnResult)
                            // Pages close only after the result has been handed to Unity.
                            closeAllPage()
                        } else {
                            toastShort(resp.message ?: "")
                        }
                    }
                }
                hideLoading()
            }
        }

        tvGetSmsCode.setOnClickListener { getSmsCode() }
    }

    private fun updateNextBtn() {
        val phoneNumber = etPhoneNumber.getContent()
        // The SMS button is enabled only at exactly 13 characters of untrimmed text (the 3-4-4
        // form that formatPhoneNumber() shows), while submitting checks for 11 characters after
        // trimming. It stays disabled while the resend countdown runs (smsCount 1..59).
        if (phoneNumber.length == 13 && smsCount !in 1..59) {
            tvGetSmsCode.isEnabled = true
            tvGetSmsCode.alpha = 1f
        } else {
            tvGetSmsCode.isEnabled = false
            tvGetSmsCode.alpha = 0.6f
        }

        if (etPhoneNumber.hasContent() && etSmsCode.hasContent()) {
            btnNext.alpha = 1f
            btnNext.isEnabled = true
        } else {
            btnNext.alpha = 0.6f
            btnNext.isEnabled = false
        }
    }

    /**
     * Holds 60 until the first countdown and 0 once a countdown ends; both values fall outside
     * 1..59, so updateNextBtn can enable the SMS button.
     */
    private var smsCount = 60

    /**
     * Each call resets the count to 60 and launches a new loop. The count drops before the label
     * updates, so the first label is "重新发送(59s)". After 59 ticks it reaches 0, and the button is
     * re-enabled and relabelled directly, without the length check in updateNextBtn.
     */
    fun smsCountdown() {
        smsCount = 60
        lifecycleScope.launch {
            // isActive ends the loop once lifecycleScope is cancelled when the activity is
            // destroyed.
            while (isActive && smsCount > 0) {
                smsCount--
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
     * 获取验证码
     */
    private fun getSmsCode() {
        lifecycleScope.launch {
            lifecycleScope.launch {
                showLoading()
                val result = LoginRepository.getSmsCode(
                    etPhoneNumber.getContentTrim(),
                    3,
                    sdkInitData.appPlatform
                )
                when (result) {
                    is HttpResult.Failure -> {
                        // Failure code 9 sends the request through the captcha flow instead of
                        // showing the server message.
                        if (result.code == 9) {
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
                // geeTestGetCode suspends, so loading is hidden only after the captcha path has
                // finished.
                hideLoading()
            }
        }
    }

    /**
     * 先通过极验验证，再次获取验证码
     */
    suspend fun geeTestGetCode() {
        // geeTestUtil is null when initView finished early.
        geeTestUtil ?: return
        try {
            val phoneNumber = etPhoneNumber.getContentTrim()
            // Returns an HttpResult like the plain SMS request, so both paths start the same
            // countdown on success.
            val result = geeTestUtil!!.openGeeTest(phoneNumber, true)
            when (result) {
                is HttpResult.Failure -> {
                    toastShort("获取验证码失败")
                }
                is HttpResult.Success -> {
                    smsCountdown()
                    toastShort("验证码获取成功")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toastShort(e.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the GeeTest component created in initView.
        geeTestUtil?.onDestroy()
    }
}
