/*
 * Runs the SDK's entry login screen. It chooses between a carrier one-key layout, used when an
 * OneLoginInfo extra is passed in, and a plain phone-login button. It then drives one-key, WeChat
 * and QQ login through server calls. Every one-key, WeChat and QQ attempt first goes through
 * checkProtocol, which needs the consent checkbox ticked or confirmed in a popup. A successful
 * login fills the shared returnResult, sends it to Unity through GameSdkBridge and closes all
 * pages. Other server codes route to bind screens or a tip popup. At startup a TG id is fetched
 * and saved to preferences, and uMenLogin later sends it with its request.
 */
package com.weldabex.gamesdk.ui.login

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.LoginResp
import com.weldabex.gamesdk.data.OneLoginInfo
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.data.UserInfoOfQiYu
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.ui.pop.BaseProtocolSurePop
import com.weldabex.gamesdk.ui.pop.CommonTipPop
import com.weldabex.gamesdk.ui.view.ImgCheckBox
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.ReportUtils
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import com.weldabex.gamesdk.utils.UserInfoUtil
import com.weldabex.gamesdk.utils.Utils
import com.weldabex.gamesdk.utils.closeAllPage
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.login.ILoginCallback
import com.weldabex.gamesdk.utils.login.LoginManager
import com.weldabex.gamesdk.utils.login.OneKeyLogin
import com.weldabex.gamesdk.utils.login.ThirdLoginInfo
import com.weldabex.gamesdk.utils.setOnDebouncedClickListener
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.sp.SPConfigStaticUtils
import com.weldabex.gamesdk.utils.sp.key.SpKey
import com.weldabex.gamesdk.utils.toastShort
import com.umeng.socialize.UMShareAPI
import kotlinx.coroutines.launch

/**
 * Activity that hosts the welcome login. initListener reads views and oneLoginInfo assigned in
 * initView, so it depends on being called after initView.
 */
class WelcomeLoginActivity : BaseActivity() {
    /**
     * Carrier pre-fetch data passed in by the caller. Null means no one-key login is possible;
     * isOneLogin checks exactly this, and both the layout and the main button depend on it.
     */
    private var oneLoginInfo: OneLoginInfo? = null
    private lateinit var tvProtocol: TextView
    private lateinit var tvOneLoginCompany: TextView
    private lateinit var tvOneLoginPhoneNumber: TextView
    private lateinit var btnOtherLogin: TextView
    private lateinit var btnOneLogin: TextView
    private lateinit var tvOtherLoginText: TextView
    /**
     * Consent checkbox. checkProtocol reads it before every one-key, WeChat and QQ attempt and
     * ticks it once the user agrees in the popup.
     */
    lateinit var cbProtocol: ImgCheckBox
    private lateinit var ivWechatLogin: ImageView
    private lateinit var ivQQLogin: ImageView
    /**
     * A single ReturnResult instance reused for every login. backType stays 1, while data is
     * replaced on each successful login just before GameSdkBridge.callUnity.
     */
    private val returnResult: ReturnResult = ReturnResult().also {
        it.backType = 1
    }

    private lateinit var llProtocol: LinearLayout
    private lateinit var root: ConstraintLayout

    override fun layoutId(): Int {
        return R.layout.sdk_activity_welcome_login
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .transparentNavigationBar()
            .init()
        // The safe cast yields null both when the extra is absent and when it has another type.
        // Either case selects the phone-login layout.
        oneLoginInfo = intent.getSerializableExtra("oneLoginInfo") as? OneLoginInfo

        tvProtocol = findViewById(R.id.tvProtocol)
        tvOneLoginCompany = findViewById(R.id.tvOneLoginCompany)
        tvOneLoginPhoneNumber = findViewById(R.id.tvOneLoginPhoneNumber)
        tvOtherLoginText = findViewById(R.id.tvOtherLoginText)
        btnOneLogin = findViewById(R.id.btnOneLogin)
        cbProtocol = findViewById(R.id.cbProtocol)
        btnOtherLogin = findViewById(R.id.btnOtherLogin)
        ivWechatLogin = findViewById(R.id.ivWechatLogin)
        ivQQLogin = findViewById(R.id.ivQQLogin)

        llProtocol = findViewById(R.id.llProtocol)

        root = findViewById(R.id.root)
        // requestTgId only launches a coroutine and returns at once. decideLoginLayout therefore
        // runs without waiting, and uMenLogin sends whatever TG_ID is stored at the moment it
        // runs.
        requestTgId()
        decideLoginLayout()
    }

    /**
     * Asks the server for a channel TG id, passing the app channel, the device UDID and an empty
     * third argument, and stores the result under SpKey.TG_ID.
     */
    private fun requestTgId() {
        try {
            lifecycleScope.launch {
                val udid = ReportUtils.getUDID()
                // A Failure result is ignored, so any previously stored TG_ID stays unchanged.
                when (val result = NetApiService.create()
                    .channelTgId(GameSdk.getSdkInitData().appChannel, udid, "")) {
                    is HttpResult.Failure -> {
                    }
                    is HttpResult.Success -> {
                        // TG_ID is written only when the response exists, reports isOk and carries
                        // non-null data. Every other case leaves the stored preference alone.
                        if (result.response != null) {
                            if (result.response!!.isOk()) {
                                if (result.response!!.data != null) {
                                    SPConfigStaticUtils.put(
                                        SpKey.TG_ID, result.response!!.data!!.tgid
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the consent sentence and lays out either the one-key variant or the phone-login
     * variant. The llProtocol row is re-anchored below whichever button is last in that variant.
     */
    private fun decideLoginLayout() {
        // A transparent highlight stops the TextView from painting a colored background over a
        // clickable span while it is pressed.
        tvProtocol.highlightColor = Color.TRANSPARENT
        // Fixed prefix followed by three clickable links in the same color. Each link opens
        // WebActivity with a URL from sdkInitData and the link text as title. The false argument
        // is passed unchanged to setClickSpan.
        val spanUtil = SpanUtil.with(tvProtocol)
            .append("我已阅读并同意")
            .append("《用户协议》").setClickSpan(
                ResUtil.getColor(R.color.sdk_color_fc607f),
                false
            ) {
                WebActivity.launchActivity(sdkInitData.userProtocolUrl, "用户协议")
            }.append("、")
            .append("《隐私协议》")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_fc607f), false) {
                WebActivity.launchActivity(sdkInitData.privacyProtocolUrl, "隐私协议")
            }
            .append("和")
            .append("《未成年人隐私政策》").setClickSpan(
                ResUtil.getColor(R.color.sdk_color_fc607f),
                false
            ) {
                WebActivity.launchActivity(
                    sdkInitData.youthProtocolUrl,
                    "未成年人隐私政策"
                )
            }
        // One-key variant: both carrier labels are shown, and a fourth link is appended for the
        // carrier's own protocol, named and addressed by oneLoginInfo.
        if (isOneLogin()) {
            tvOneLoginPhoneNumber.visibility = View.VISIBLE
            tvOneLoginCompany.visibility = View.VISIBLE
            spanUtil.append("以及").append("《${oneLoginInfo!!.protocolName}》")
                .setClickSpan(
                    ResUtil.getColor(R.color.sdk_color_fc607f),
                    false
                ) {
                    WebActivity.launchActivity(
                        oneLoginInfo!!.protocolUrl,
                        oneLoginInfo!!.protocolName
                    )
                }
            // The operator name is derived from oneLoginInfo.telecom by OneKeyLogin and prefixed
            // to the technical-support caption.
            tvOneLoginCompany.text =
                "${OneKeyLogin.getOperatorTypeSimpleName(oneLoginInfo!!.telecom)}提供技术支持"
            // The number is displayed exactly as received, wrapped in corner brackets.
            tvOneLoginPhoneNumber.text = "「 ${oneLoginInfo!!.number} 」"
            btnOneLogin.text = "本机号码一键登录"
            btnOtherLogin.visibility = View.VISIBLE
            // The protocol row is moved below btnOtherLogin with a 10 dp gap. If the params are
            // not ConstraintLayout.LayoutParams, the cast gives null and the layout is left as
            // inflated.
            val params =
                llProtocol.layoutParams as? ConstraintLayout.LayoutParams
            if (params != null) {
                params.topToBottom = btnOtherLogin.id
                params.topMargin = ResUtil.dp2px(10)
                llProtocol.requestLayout()
            }
        } else {
            // Phone-login variant: the protocol row is anchored directly below btnOneLogin, with
            // the same 10 dp gap and the same null guard.
            val params =
                llProtocol.layoutParams as? ConstraintLayout.LayoutParams
            if (params != null) {
                params.topToBottom = btnOneLogin.id
                params.topMargin = ResUtil.dp2px(10)
                llProtocol.requestLayout()
            }
            // INVISIBLE rather than GONE keeps these views' space, so any constraints attached to
            // them keep their positions.
            tvOneLoginPhoneNumber.visibility = View.INVISIBLE
            tvOneLoginCompany.visibility = View.INVISIBLE
            btnOneLogin.text = "手机号登录"
        }
        // create is called only after the optional carrier link has been appended, so both
        // branches end in one built sentence.
        spanUtil.create()
    }

    /**
     * Wires the four login entry points. The buttons that open PhoneNumLoginActivity skip the
     * consent check; one-key, WeChat and QQ all go through checkProtocol.
     */
    override fun initListener() {
        // 2000 is passed as the debounce window for the main button, which starts either the
        // carrier auth or phone login.
        btnOneLogin.setOnDebouncedClickListener(2000) {
            if (isOneLogin()) {
                // oneLoginInfo is known to be non-null here because isOneLogin just checked it.
                // Its telecom value is handed to the consent popup.
                checkProtocol(oneLoginInfo!!.telecom) {
                    OneKeyLogin.loginAuth(object : OneKeyLogin.LoginAuthListener {
                        override fun onSuccess(token: String) {
                            actionOneLogin(token)
                        }

                        // The toast shows the SDK's code and result text, for example
                        // "code:1011,result:null" when result is null.
                        override fun onFailure(code: Int, result: String?) {
                            toastShort(
                                this@WelcomeLoginActivity,
                                "登录失败:(code:$code,result:$result)"
                            )
                        }
                    })
                }
            } else {
                // Without one-key info the main button simply opens the phone-number login screen.
                startActivity(
                    Intent(
                        this,
                        PhoneNumLoginActivity::class.java
                    )
                )
            }
        }
        btnOtherLogin.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    PhoneNumLoginActivity::class.java
                )
            )
        }
        ivWechatLogin.setOnClickListener {
            // oneLoginInfo may be null here, in which case the popup receives a null operator
            // type.
            checkProtocol(oneLoginInfo?.telecom) {
                LoginManager.loginWeChat(this, object : ILoginCallback {
                    override fun onSuccess(loginInfo: ThirdLoginInfo) {
                        uMenLogin(
                            "weixin",
                            loginInfo.userName,
                            loginInfo.iconUrl, loginInfo.token, loginInfo.openId,
                            loginInfo.unionId
                        )
                    }

                    override fun onFailure(errorCode: Int) {
                        // LoginManager.UN_INSTALL is the only error code given its own message;
                        // every other code shows the generic failure toast.
                        if (errorCode == LoginManager.UN_INSTALL) {
                            toastShort(this@WelcomeLoginActivity, "未安装微信")
                        } else {
                            toastShort(this@WelcomeLoginActivity, "登录失败")
                        }
                    }
                })
            }
        }
        ivQQLogin.setOnClickListener {
            checkProtocol(oneLoginInfo?.telecom) {
                LoginManager.loginQQ(this, object : ILoginCallback {
                    override fun onSuccess(loginInfo: ThirdLoginInfo) {
                        uMenLogin(
                            "qq",
                            loginInfo.userName,
                            loginInfo.iconUrl,
                            loginInfo.token,
                            loginInfo.openId,
                            loginInfo.unionId
                        )
                    }

                    override fun onFailure(errorCode: Int) {
                        if (errorCode == LoginManager.UN_INSTALL) {
                            toastShort(this@WelcomeLoginActivity, "未安装QQ")
                        } else {
                            toastShort(this@WelcomeLoginActivity, "登录失败")
                        }
                    }
                })
            }
        }
    }

    /**
     * Sends a WeChat or QQ identity to the server and branches on resp.code. Code 0 finishes the
     * login. Code -1008 with data opens a bind screen. Code -7600 checks the account. Code -1009
     * with userdata starts a phone-binding flow. Anything else toasts the server message.
     */
    fun uMenLogin(
        loginTypeStr: String,
        userName: String,
        iconUrl: String,
        token: String,
        openId: String,
        unionId: String
    ) {
        // Loading is shown at the start and hidden by the final hideLoading. Only the -7600 token
        // path returns early, so it hides the loading itself.
        lifecycleScope.launch {
            showLoading(this@WelcomeLoginActivity)
            when (val result: HttpResult<LoginResp> =
                NetApiService.create().uMenLogin(
                    openId,
                    token,
                    userName,
                    iconUrl,
                    loginTypeStr, unionId, sdkInitData.netEnv, SPConfigStaticUtils.getString(SpKey.TG_ID)
                )) {
                is HttpResult.Failure -> {
                    toastShort(this@WelcomeLoginActivity, "登录失败")
                }
                is HttpResult.Success -> {
                    val resp: LoginResp = result.response
                    when {
                        resp.code == 0 -> {
                            // Missing userdata counts as not newly registered and not a returning
                            // user, for both the event report and the result sent to Unity.
                            val newReg = resp.userdata?.newreg ?: false
                            val isBackUser = resp.userdata?.back ?: false
                            Utils.reportServerRegisterEvent(
                                newReg,
                                isBackUser, sdkInitData
                            )
                            // newreg is sent as an integer, so newReg=true becomes 1. logintype is
                            // the provider string, either "weixin" or "qq".
                            returnResult.data = ReturnData(
                                code = 0,
                                cookie = UserInfoUtil.userCookie(),
                                msg = "登录成功",
                                newreg = if (newReg) 1 else 0,
                                macaddress = AppUtil.getMacAddress(),
                                logintype = loginTypeStr
                            )
                            GameSdkBridge.callUnity(returnResult)
                            // closeAllPage runs after callUnity, so Unity has the result before
                            // the login pages close.
                            closeAllPage(this@WelcomeLoginActivity)
                        }
                        resp.code == -1008 && resp.data != null -> { //手机号码未绑定
                            // Null or empty tel values become empty strings, so the bind screen
                            // always receives non-null string extras.
                            val phoneNumber =
                                if (resp.data.tel.isNullOrEmpty()) ""
                                else resp.data.tel
                            val encryptedTel =
                                if (resp.data.encrypted_tel.isNullOrEmpty()) ""
                                else resp.data.encrypted_tel
                            val intent = Intent(
                                this@WelcomeLoginActivity,
                                LoginBindActivity::class.java
                            )
                            // Type 0 marks the bind request coming from code -1008; the -1009 path
                            // below sends type 1.
                            intent.putExtra("type", 0)
                            intent.putExtra("phoneNumber", phoneNumber)
                            intent.putExtra("encryptedTel", encryptedTel)
                            // directJoinGame carries the newreg flag, and isBackUser carries the
                            // back flag, defaulting to false.
                            intent.putExtra("directJoinGame", resp.userdata?.newreg ?: false)
                            intent.putExtra("isBackUser", resp.userdata?.back ?: false)
                            startActivity(intent)
                        }
                        // The response token is passed to LoginRepository.errorAccountHandle. When
                        // data is null or the token is empty, nothing inside this branch runs, and
                        // execution reaches the final hideLoading without a toast.
                        resp.code == -7600 -> {
                                if (resp.data != null) {
                                    val token = resp.data.token
                                    if (!token.isNullOrEmpty()) {
                                        when (val userInfoResult =
                                            LoginRepository.errorAccountHandle(token)) {
                                            is HttpResult.Failure -> {
                                                toastShort(
                                                    this@WelcomeLoginActivity,
                                                    resp.msg ?: "登录失败"
                                                )
                                            }
                                            is HttpResult.Success -> {
                                                if (userInfoResult.response.isOk()) {
                                                    // The response data is read as UserInfoOfQiYu, and
                                                    // its isCaptain and desc decide between a toast and
                                                    // a popup.
                                                    val userInfo =
                                                        userInfoResult.response.data as UserInfoOfQiYu
                                                    // When isCaptain is set, a plain failure toast is
                                                    // shown. Otherwise a tip popup shows desc: cancel
                                                    // dismisses it, and confirm opens a fixed support
                                                    // page in WebActivity with popType 1.
                                                    if (userInfo.isCaptain) {
                                                        toastShort(
                                                            this@WelcomeLoginActivity,
                                                            "登录失败"
                                                        )
                                                    } else {
                                                        CommonTipPop(this@WelcomeLoginActivity)
                                                            .setTitle("温馨提示")
                                                            .setContent(userInfo.desc)
                                                            .leftBtnClick(
                                                                "取消"
                                                            ) {
                                                                it.dismiss()
                                                            }.rightBtnClick(
                                                                "确定"
                                                            ) {
                                                                WebActivity.launchActivity(
                                                                    "https://support.example/events/qiyuservice",
                                                                    popType = 1
                                                                )
                                                            }.showPopupWindow()
                                                    }
                                                } else {
                                                    toastShort(
                                                        this@WelcomeLoginActivity,
                                                        "登录失败"
                                                    )
                                                }
                                            }
                                        }
                                        // Needed because return@launch skips the hideLoading at
                                        // the end of the coroutine.
                                        hideLoading(this@WelcomeLoginActivity)
                                        return@launch
                                    }
                                }
                        }
                        // The branch requires userdata, because newreg and back are forwarded to
                        // whichever bind screen opens.
                        resp.code == -1009 && resp.userdata != null -> {
                            // Refreshes carrier phone info with 1000 passed as the wait. A null
                            // result opens LoginBindActivity as type 1 with empty phone fields,
                            // isClearCookie false and a bind-phone page title. Non-null info opens
                            // OneLoginBindActivity with that fresh info.
                            OneKeyLogin.flushPhoneInfo(1000) { oneKeyLoginInfo ->
                                if (oneKeyLoginInfo == null) {
                                    val intent = Intent(
                                        this@WelcomeLoginActivity,
                                        LoginBindActivity::class.java
                                    )
                                    intent.putExtra("type", 1)
                                    intent.putExtra("phoneNumber", "")
                                    intent.putExtra("encryptedTel", "")
                                    intent.putExtra(
                                        "directJoinGame",
                                        resp.userdata?.newreg ?: false
                                    )
                                    intent.putExtra(
                                        "isBackUser",
                                        resp.userdata?.back ?: false
                                    )
                                    intent.putExtra(
                                        "isClearCookie",
                                        false
                                    )
                                    intent.putExtra(
                                        "pageTitle",
                                        "绑定手机号"
                                    )
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(
                                        this@WelcomeLoginActivity,
                                        OneLoginBindActivity::class.java
                                    )
                                    intent.putExtra(
                                        "oneLoginInfo",
                                        oneKeyLoginInfo
                                    )
                                    intent.putExtra(
                                        "directJoinGame",
                                        resp.userdata?.newreg ?: false
                                    )
                                    intent.putExtra(
                                        "isBackUser",
                                        resp.userdata?.back ?: false
                                    )
                                    startActivity(intent)
                                }
                            }
                        }
                        else -> {
                            // Any other code, including -1008 without data and -1009 without
                            // userdata, toasts the server message or the default failure text.
                            toastShort(
                                this@WelcomeLoginActivity,
                                resp.msg ?: "登录失败"
                            )
                        }
                    }
                }
            }
            hideLoading(this@WelcomeLoginActivity)
        }
    }

    /**
     * Exchanges the carrier token for a login, together with the shanYanAppKey and appPlatform
     * from sdkInitData. Unlike uMenLogin, it treats only code 0 as success and has no bind
     * routing.
     */
    fun actionOneLogin(token: String) {
        lifecycleScope.launch {
            showLoading(this@WelcomeLoginActivity)
            val result = LoginRepository.oneLogin(
                token,
                sdkInitData.shanYanAppKey,
                sdkInitData.appPlatform
            )
            when (result) {
                is HttpResult.Failure -> {
                    // A network-level failure toasts the message carried by the Failure result.
                    toastShort(this@WelcomeLoginActivity, result.message)
                }
                is HttpResult.Success -> {
                    val response = result.response
                    when (response.code) {
                        0 -> {
                            val newReg = response.userdata?.newreg ?: false
                            val isBackUser = response.userdata?.back ?: false
                            Utils.reportServerRegisterEvent(
                                newReg,
                                isBackUser, sdkInitData
                            )
                            // Built the same way as the third-party success, but logintype is
                            // fixed to "onekey".
                            returnResult.data = ReturnData(
                                code = 0,
                                cookie = UserInfoUtil.userCookie(),
                                msg = "登录成功",
                                newreg = if (newReg) 1 else 0,
                                macaddress = AppUtil.getMacAddress(),
                                logintype = "onekey"
                            )
                            GameSdkBridge.callUnity(returnResult)
                            closeAllPage(this@WelcomeLoginActivity)
                        }
                        else -> {
                            toastShort(
                                this@WelcomeLoginActivity,
                                response.msg ?: "登录失败"
                            )
                        }
                    }
                }
            }
            hideLoading(this@WelcomeLoginActivity)
        }
    }

    /**
     * Runs onAgree at once if the checkbox is ticked. Otherwise it shows the consent popup for the
     * given operator type, and its confirm callback performs the login.
     */
    private fun checkProtocol(operatorType: String?, onAgree: () -> Unit) {
        if (cbProtocol.isChecked) {
            onAgree()
        } else {
            BaseProtocolSurePop(
                this,
                operatorType
            ) {
                // onAgree runs first and the checkbox is ticked after, so later attempts skip the
                // popup.
                onAgree()
                cbProtocol.isChecked = true
            }.showPopupWindow()
        }
    }

    // 非测试环境下屏蔽返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed unless sdkInitData.isSdkTest is set, so outside test mode this screen
        // cannot be left with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!sdkInitData.isSdkTest) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The key-up half is consumed under the same condition, so neither phase of a back press
     * reaches the superclass.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!sdkInitData.isSdkTest) {
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * True only when the activity was started with a valid OneLoginInfo extra.
     */
    private fun isOneLogin() = oneLoginInfo != null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the UMShareAPI instance receive results from activities started for third-party
        // authorization.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
