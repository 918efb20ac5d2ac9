/*
 * Runs the phone-number login screen. Once a complete number is typed, the user can request an SMS
 * code and move on to InputSmsCodeActivity, or sign in with WeChat or QQ through LoginManager,
 * whose credentials go to the server in uMenLogin. Each of these actions first passes
 * checkProtocol, so it runs only once the agreement box is ticked or its confirmation popup is
 * accepted. If the SMS request is refused with code 9, the code is fetched again through the
 * verification step in geeTestUtil, which is created in initView and released in onDestroy. The
 * server's login reply then decides between returning the result to the game layer, opening a
 * phone-binding screen, or showing an account tip.
 */
package com.weldabex.gamesdk.ui.login

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.ui.pop.BaseProtocolSurePop
import com.weldabex.gamesdk.ui.pop.CommonTipPop
import com.weldabex.gamesdk.ui.view.ImgCheckBox
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import com.weldabex.gamesdk.utils.UserInfoUtil
import com.weldabex.gamesdk.utils.Utils
import com.weldabex.gamesdk.utils.clear
import com.weldabex.gamesdk.utils.closeAllPage
import com.weldabex.gamesdk.utils.formatPhoneNumber
import com.weldabex.gamesdk.utils.getContent
import com.weldabex.gamesdk.utils.getContentTrim
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort
import com.weldabex.gamesdk.utils.geetest.GeeTestUtil
import com.weldabex.gamesdk.utils.login.ILoginCallback
import com.weldabex.gamesdk.utils.login.LoginManager
import com.weldabex.gamesdk.utils.login.OneKeyLogin
import com.weldabex.gamesdk.utils.login.ThirdLoginInfo
import com.weldabex.gamesdk.utils.sp.SPConfigStaticUtils
import com.weldabex.gamesdk.utils.sp.key.SpKey
import com.umeng.socialize.UMShareAPI
import kotlinx.coroutines.launch

/**
 * initListener uses the views that initView binds to the lateinit fields, so initView must have
 * run before any listener is set up, or reading those fields throws
 * UninitializedPropertyAccessException.
 */
class PhoneNumLoginActivity : BaseActivity() {

    /**
     * 返回键
     */
    private lateinit var ivBack: ImageView

    /**
     * 遇到问题
     */
    private lateinit var tvToolbarRight: TextView

    /**
     * 用户协议
     */
    private lateinit var tvProtocol: TextView

    /**
     * 输入框删除
     */
    private lateinit var ivEtDelete: ImageView

    /**
     * 手机号输入框
     */
    private lateinit var etPhoneNumber: EditText

    /**
     * 获取验证码按钮
     */
    private lateinit var btnSmsCode: TextView

    /**
     * 隐私协议勾选按钮
     */
    lateinit var cbProtocol: ImgCheckBox

    /**
     * 微信登录
     */
    private lateinit var ivWechatLogin: ImageView

    /**
     * qq登录
     */
    private lateinit var ivQQLogin: ImageView

    /**
     * 返回数据
     */
    private val returnResult = ReturnResult().apply { this.backType = 1 }

    /**
     * 极验SDK获取验证码
     */
    private var geeTestUtil: GeeTestUtil? = null

    override fun layoutId() = R.layout.sdk_activity_phone_num_login

    override fun initView() {
        // Gives the status bar dark icons to suit the white screen and colors the navigation bar
        // white; the view with id statusBar is handed to the library as the status bar
        // placeholder.
        ImmersionBar.with(this).statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white).statusBarDarkFont(true).init()


        // The helper is kept in a nullable field: geeTestGetCode returns early while it is null,
        // and onDestroy releases it with the activity.
        geeTestUtil = GeeTestUtil()
        geeTestUtil!!.onCreate(this)

        // 实现从编辑框中点击关闭键盘
        KeyboardUtils.clickBlankArea2HideSoftInput(findViewById(R.id.root))

        // Each view must exist in sdk_activity_phone_num_login, because the listeners read these
        // lateinit fields without any checks.
        ivBack = findViewById(R.id.ivBack)
        tvProtocol = findViewById(R.id.tvProtocol)
        ivEtDelete = findViewById(R.id.ivEtDelete)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        btnSmsCode = findViewById(R.id.btnSmsCode)
        cbProtocol = findViewById(R.id.cbProtocol)
        ivWechatLogin = findViewById(R.id.ivWechatLogin)
        ivQQLogin = findViewById(R.id.ivQQLogin)
        tvToolbarRight = findViewById(R.id.tvToolbarRight)


        // 设置协议文本内容
        tvProtocol.highlightColor = Color.TRANSPARENT
        // Builds the agreement line from plain and clickable pieces; each of the three links opens
        // WebActivity with its URL from sdkInitData and a page title. The transparent highlight
        // color set just above stops the whole TextView from flashing when a link is tapped.
        SpanUtil.with(tvProtocol)
            .append("我已阅读并同意")
            .append("《用户协议》")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_5B58C9), false) {
                WebActivity.launchActivity(sdkInitData.userProtocolUrl, "用户协议")
            }
            .append("、")
            .append(" 《隐私协议》 ")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_5B58C9), false) {
                WebActivity.launchActivity(sdkInitData.privacyProtocolUrl, "隐私协议")
            }
            .append("和")
            .append(" 《未成年人隐私政策》 ")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_5B58C9), false) {
                WebActivity.launchActivity(sdkInitData.youthProtocolUrl, "未成年人隐私政策")
            }
            .create()
    }

    override fun initListener() {
        // 点击返回按钮
        ivBack.setOnClickListener{
            // Closes only this screen; no result is sent to the game layer on this path.
            finish()
        }

        // 点击遇到问题按钮
        tvToolbarRight.setOnClickListener {
            startActivity(Intent(this, FindAccountHelpActivity::class.java))
        }

        // 手机号输入框内容改变监听
        etPhoneNumber.formatPhoneNumber()
        // This watcher is added after formatPhoneNumber, so it reads the formatted text. The
        // button state is therefore worked out from the length of the display string, not from the
        // digit count.
        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // For example, if a twelve-character string loses or gains one more character and
                // reaches 13, the button turns on; anything shorter or longer turns it off.
                val content = s.toString()
                // 输入完整手机号后才能获取验证码
                if (content.length == 13) {
                    // 13 characters are the 11 digits in the 3-4-4 form that formatPhoneNumber()
                    // shows.
                    btnSmsCode.isEnabled = true
                    // Full opacity shows the button as usable; the alpha change is only visual,
                    // and isEnabled is what stops clicks.
                    btnSmsCode.alpha = 1f
                } else {
                    btnSmsCode.isEnabled = false
                    // The dimmed 0.6 alpha goes with the disabled state, so an incomplete number
                    // can never send a request.
                    btnSmsCode.alpha = 0.6f
                }

                //显示或隐藏输入框删除键
                ivEtDelete.visibility = if (content.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })

        // 点击清除电话输入框中内容
        ivEtDelete.setOnClickListener {
            // Clearing the field fires afterTextChanged with empty text, so the delete icon hides
            // and the SMS button turns off again without any extra code here.
            etPhoneNumber.clear()
        }

        // 点击获取验证码按钮
        btnSmsCode.setOnClickListener {
            // Every caller here passes null as operatorType; the request starts only after the
            // agreement has been accepted.
            checkProtocol(null) {
                getSmsCode()
            }
        }

        // 点击微信登录
        ivWechatLogin.setOnClickListener {
            checkProtocol(null) {
                // On success the third-party profile is forwarded in the order uMenLogin expects;
                // "weixin" becomes the login type that is sent to the server and later returned to
                // the game as loginType.
                LoginManager.loginWeChat(this, object : ILoginCallback {
                    override fun onSuccess(loginInfo: ThirdLoginInfo) {
                        uMenLogin(
                            "weixin", loginInfo.userName, loginInfo.iconUrl,
                            loginInfo.token, loginInfo.openId, loginInfo.unionId
                        )
                    }

                    override fun onFailure(errorCode: Int) {
                        // Only the not-installed code gets its own message; every other failure
                        // code gets the generic login failure toast.
                        if (errorCode == LoginManager.UN_INSTALL) {
                            toastShort(this@PhoneNumLoginActivity, "未安装微信")
                        } else {
                            toastShort(this@PhoneNumLoginActivity, "登录失败")
                        }
                    }
                })
            }
        }

        // 点击qq登录
        ivQQLogin.setOnClickListener {
            checkProtocol(null) {
                // Mirrors the WeChat flow with "qq" as the login type and its own not-installed
                // message.
                LoginManager.loginQQ(this, object : ILoginCallback {
                    override fun onSuccess(loginInfo: ThirdLoginInfo) {
                        uMenLogin(
                            "qq", loginInfo.userName, loginInfo.iconUrl,
                            loginInfo.token, loginInfo.openId, loginInfo.unionId
                        )
                    }

                    override fun onFailure(errorCode: Int) {
                        if (errorCode == LoginManager.UN_INSTALL) {
                            toastShort(this@PhoneNumLoginActivity, "未安装QQ")
                        } else {
                            toastShort(this@PhoneNumLoginActivity, "登录失败")
                        }
                    }
                })
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getSmsCode() {
        // Runs in lifecycleScope, so the request is bound to this activity's lifecycle. The
        // loading dialog stays up across the request and any verification in geeTestGetCode,
        // because that function suspends and hideLoading runs only after it.
        lifecycleScope.launch {
            showLoading(this@PhoneNumLoginActivity)

            // The request sends getContentTrim, while the extra given to InputSmsCodeActivity uses
            // getContent.
            val tel = etPhoneNumber.getContentTrim()
            val appPlatform = sdkInitData.appPlatform
            when (val result = LoginRepository.getSmsCode(tel, 1, appPlatform)) {
                is HttpResult.Failure -> {
                    // Code 9 does not end the attempt: the same number goes through the manual
                    // verification step instead. Any other failure shows the server's message.
                    if (result.code == 9) {
                        //需要手动验证
                        geeTestGetCode()
                    } else {
                        toastShort(this@PhoneNumLoginActivity, result.message)
                    }
                }
                is HttpResult.Success -> {
                    // Only a successful request opens the code entry screen; this screen stays in
                    // the back stack underneath it.
                    startActivity(
                        Intent(
                            this@PhoneNumLoginActivity,
                            InputSmsCodeActivity::class.java
                        ).apply {
                            this.putExtra("phoneNumber", etPhoneNumber.getContent())
                        })
                    toastShort(this@PhoneNumLoginActivity, "验证码获取成功")
                }
            }
            // Reached after both branches, including after geeTestGetCode has finished suspending.
            hideLoading(this@PhoneNumLoginActivity)
        }
    }

    /**
     * 极验手动获取验证码
     */
    private suspend fun geeTestGetCode() {
        // Copies the field into a local so the rest of the function uses a non-null value; if the
        // helper is null, nothing happens and no toast is shown.
        val geeTestUtil = geeTestUtil ?: return
        try {
            val tel = etPhoneNumber.getContentTrim()
            // Suspends until the verification flow returns an HttpResult; success leads to the
            // same InputSmsCodeActivity launch as the direct request in getSmsCode.
            when (geeTestUtil.openGeeTest(tel, true)) {
                is HttpResult.Failure -> {
                    toastShort(this, "获取验证码失败")
                }
                is HttpResult.Success -> {
                    toastShort(this, "验证码获取成功")
                    startActivity(
                        Intent(
                            this,
                            InputSmsCodeActivity::class.java
                        ).apply {
                            this.putExtra("phoneNumber", etPhoneNumber.getContent())
                        })
                }
            }
        } catch (e: Exception) {
            // Any exception thrown during verification is caught here and shown as a toast with
            // its message, so it never reaches the coroutine in getSmsCode.
            e.printStackTrace()
            toastShort(this, e.message)
        }
    }

    /**
     * 友盟网关登录
     */
    fun uMenLogin(
        loginTypeStr: String,
        userName: String, iconUrl: String, token: String, openId: String, unionId: String
    ) {
        // Sends the third-party credentials to the server and branches on the reply code: 0
        // completes the login, while -1008, -7600 and -1009 each start a different follow-up; any
        // other code shows the server message.
        lifecycleScope.launch {
            showLoading(this@PhoneNumLoginActivity)

            // Inside this block the eight-argument uMenLogin call resolves to the service's method
            // on the with receiver, not to this six-argument activity function.
            with(NetApiService.create()) {
                val netEnv = sdkInitData.netEnv
                // The stored TG_ID value and the network environment travel with every third-party
                // login request.
                val tgId = SPConfigStaticUtils.getString(SpKey.TG_ID)
                when (val result =
                    uMenLogin(
                        openId,
                        token,
                        userName,
                        iconUrl,
                        loginTypeStr,
                        unionId,
                        netEnv,
                        tgId
                    )) {
                    is HttpResult.Failure -> {
                        // A transport-level failure always gets the generic message, whatever the
                        // cause.
                        toastShort(this@PhoneNumLoginActivity, "登录失败")
                    }

                    is HttpResult.Success -> {
                        val response = result.response
                        // Code 0 is the only reply that finishes the login and reports it to the
                        // game layer.
                        if (response.code == 0) {
                            // Comparing with true turns a missing userdata into false, so a reply
                            // without account data counts as neither new nor returning.
                            val newreg = response.userdata?.newreg == true
                            val isBackUser = response.userdata?.back == true

                            Utils.reportServerRegisterEvent(newreg, isBackUser, sdkInitData)
                            // Every SDK page is closed before the result is sent to the game
                            // layer.
                            closeAllPage(this@PhoneNumLoginActivity)

                            // 登录成功之后返回给Unity层
                            val userCookie = UserInfoUtil.userCookie()
                            val macAddress = AppUtil.getMacAddress()
                            // The token given to the game is the stored user cookie, not the
                            // third-party token; newreg is mapped to an Int, so a new registration
                            // sends 1 and any other reply sends 0.
                            returnResult.data =
                                ReturnData(0, "登录成功", token = userCookie, deviceId = macAddress, loginType = loginTypeStr, newreg = if (newreg) 1 else 0)
                            // returnResult was built with backType 1, so every login result sent
                            // from this screen carries that value.
                            GameSdkBridge.callUnity(returnResult)
                        } else if (response.code == -1008 && response.data != null) {
                            // 未绑定手机号需要进行绑定操作，跳转到绑定手机号页面【和一键登录的走同一条逻辑】
                            //{"code":-1008,"msg":"当前账号未绑定手机号","data":{"tel":"","encrypted_tel":""如果用户未绑定电话号码则串为空},"userdata":{账号信息},"need_bind_phone":true}
                            val data = response.data
                            // data was checked non-null in the branch condition; a null or empty
                            // tel or encrypted_tel is passed on as an empty string.
                            val tel = if (data!!.tel.isNullOrEmpty()) "" else data.tel
                            val encryptedTel =
                                if (data.encrypted_tel.isNullOrEmpty()) "" else data.encrypted_tel
                            // 跳转到新手机号绑定页面
                            startActivity(
                                Intent(this@PhoneNumLoginActivity, LoginBindActivity::class.java).apply {
                                    this.putExtra("type", 0) // 手动绑定
                                    this.putExtra("phoneNumber", tel)
                                    this.putExtra("encryptedTel", encryptedTel)
                                    // A null userdata gives false for both directJoinGame and
                                    // isBackUser.
                                    this.putExtra("directJoinGame", response.userdata?.newreg ?:false)
                                    this.putExtra("isBackUser", response.userdata?.back ?: false)
                                }
                            )

                        } else if (response.code == -7600 && response.data?.token?.isEmpty() == false) {
                                // Entered only when the reply carries a non-empty token; that
                                // token is passed on to errorAccountHandle.
                                val thirdToken = response.data.token
                                val errorAccountHandleResult =
                                    LoginRepository.errorAccountHandle(thirdToken)
                                when (errorAccountHandleResult) {
                                    is HttpResult.Failure -> {
                                        toastShort(this@PhoneNumLoginActivity, response.msg ?: "登录失败")
                                    }

                                    is HttpResult.Success -> {
                                        val httpResp = errorAccountHandleResult.response
                                        if (httpResp.isOk()) {
                                            val qiYuInfo = httpResp.data
                                            // When isCaptain is true, the user only sees a failure
                                            // toast. Otherwise a two-button tip shows the server's
                                            // desc text, and confirming opens a fixed help page in
                                            // WebActivity.
                                            if (qiYuInfo.isCaptain) {
                                                //是队长
                                                toastShort(this@PhoneNumLoginActivity, "登录失败")
                                            } else {
                                                // 不是队长
                                                CommonTipPop(this@PhoneNumLoginActivity)
                                                    .setTitle("温馨提示")
                                                    .setContent(qiYuInfo.desc)
                                                    .leftBtnClick("取消") {
                                                        it.dismiss()
                                                    }.rightBtnClick("确定") {
                                                        WebActivity.launchActivity(
                                                            "https://y.gamesdk.example/events/qiyuservice",
                                                            null,
                                                            1
                                                        )
                                                    }.showPopupWindow()

                                            }
                                        } else {
                                            toastShort(this@PhoneNumLoginActivity, "登录失败")
                                        }
                                    }
                                }
                                // This branch hides the loading dialog itself and returns, so the
                                // hideLoading call at the end of the coroutine is skipped and any
                                // popup opened above stays on screen.
                                hideLoading(this@PhoneNumLoginActivity)
                                return@launch
                        } else if (response.code == -1009 && response.userdata != null) {
                            // 网关一键登录失败，默认跳转到手机号绑定页面，手动输入手机号和验证码，然后执行绑定逻辑
                            // `userdata` was checked non-null in the branch condition, so it is
                            // captured here for use inside the callback.
                            val userData = response.userdata
                            // The callback gets either null or the one-key login info. Null leads
                            // to manual binding in LoginBindActivity with type 1 and blank
                            // numbers; otherwise the info is passed to OneLoginBindActivity. Both
                            // carry the newreg and back flags from userData.
                            OneKeyLogin.flushPhoneInfo(1000) { oneKeyLoginInfo ->
                                if (oneKeyLoginInfo == null) {
                                    // 手动绑定
                                    startActivity(
                                        Intent(
                                            this@PhoneNumLoginActivity,
                                            LoginBindActivity::class.java
                                        ).apply {
                                            this.putExtra("type", 1) // 手动绑定
                                            this.putExtra("phoneNumber", "")
                                            this.putExtra("encryptedTel", "")
                                            this.putExtra("directJoinGame", userData.newreg)
                                            this.putExtra("isBackUser", userData.back)
                                            this.putExtra("isClearCookie", false)
                                            this.putExtra("pageTitle", "绑定手机号")
                                        }
                                    )
                                } else {
                                    // 实现一键登录
                                    startActivity(
                                        Intent(
                                            this@PhoneNumLoginActivity,
                                            OneLoginBindActivity::class.java
                                        ).apply {
                                            this.putExtra("oneLoginInfo", oneKeyLoginInfo)
                                            this.putExtra("directJoinGame", userData.newreg)
                                            this.putExtra("isBackUser", userData.back)
                                        }
                                    )
                                }
                            }
                        } else {
                            // Any other reply code shows the server's msg, or the generic text
                            // when msg is null.
                            toastShort(this@PhoneNumLoginActivity, response.msg ?: "登录失败")
                        }
                    }
                }
            }
            // Runs for every path except the -7600 branch, which has already hidden the loading
            // dialog and returned.
            hideLoading(this@PhoneNumLoginActivity)
        }
    }

    /**
     * 检查隐私协议是否勾选
     */
    private fun checkProtocol(operatorType: String?, onAgree: () -> Unit) {
        // When the popup is accepted, onAgree runs first and then the box is ticked, so later
        // actions skip the popup.
        if (cbProtocol.isChecked) {
            onAgree()
        } else {
            BaseProtocolSurePop(this, operatorType, onAgree = {
                onAgree()
                cbProtocol.isChecked = true
            }).showPopupWindow()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to the share library, which the third-party login callbacks
        // need in order to receive the outcome of the external app's sign-in.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the verification helper that initView created.
        geeTestUtil?.onDestroy()
    }
}
