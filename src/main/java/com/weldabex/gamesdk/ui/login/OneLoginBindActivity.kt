/*
 * Shows a bind screen for one-key phone login. It reads the operator login info and two flags from
 * the launching intent, then shows the masked number, the operator credit and a clickable
 * agreement line. Tapping the one-key button first passes through checkProtocol, then asks
 * OneKeyLogin for an auth token, and oneLoginBindAction sends that token to the server. On a zero
 * result code it reports the registration event, fills the shared returnResult, sends it to Unity
 * and closes all pages. The other button opens LoginBindActivity for manual phone binding.
 */
package com.weldabex.gamesdk.ui.login

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.OneLoginInfo
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.ui.pop.BaseProtocolSurePop
import com.weldabex.gamesdk.ui.view.ImgCheckBox
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import com.weldabex.gamesdk.utils.UserInfoUtil
import com.weldabex.gamesdk.utils.Utils
import com.weldabex.gamesdk.utils.closeAllPage
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.login.OneKeyLogin
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort

import kotlinx.coroutines.launch

class OneLoginBindActivity : BaseActivity() {

    private lateinit var ivBack: View
    private lateinit var tvProtocol: TextView
    private lateinit var tvCompanyDesc: TextView
    private lateinit var tvOneLoginNumber: TextView
    private lateinit var btnBindOtherPhone: TextView
    private lateinit var btnOneLogin: TextView
    private lateinit var cbProtocol: ImgCheckBox

    /**
     * Set once in initView. decideLoginLayout and the one-key button both dereference it with !!,
     * so the activity needs a valid OneLoginInfo extra to work.
     */
    private var oneLoginInfo: OneLoginInfo? = null
    /**
     * backType is fixed to 1 here. The data field is only filled after a successful bind, just
     * before the object is passed to Unity.
     */
    private val returnResult = ReturnResult().apply { backType = 1 }

    /** 是否直接加入游戏 */
    private var directJoinGame = false
    /**
     * Like directJoinGame, this class only reads this flag from the intent and passes it on to
     * LoginBindActivity.
     */
    private var isBackUser = false


    override fun layoutId(): Int {
        return R.layout.sdk_activity_one_login_bind
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()
        // The as? cast gives null if the extra is missing or has another type. The first !! in
        // decideLoginLayout then throws.
        oneLoginInfo = intent.getSerializableExtra("oneLoginInfo") as? OneLoginInfo
        directJoinGame = intent.getBooleanExtra("directJoinGame", false)
        isBackUser = intent.getBooleanExtra("isBackUser", false)


        ivBack = findViewById(R.id.ivBack)
        tvProtocol = findViewById(R.id.tvProtocol)
        tvCompanyDesc = findViewById(R.id.tvCompanyDesc)
        tvOneLoginNumber = findViewById(R.id.tvOneLoginNumber)
        btnBindOtherPhone = findViewById(R.id.btnBindOtherPhone)
        btnOneLogin = findViewById(R.id.btnOneLogin)
        cbProtocol = findViewById(R.id.cbProtocol)

        // Must run after the findViewById calls, because it writes to tvProtocol, tvCompanyDesc
        // and tvOneLoginNumber.
        decideLoginLayout()
    }

    private fun decideLoginLayout() {
        // A transparent highlight hides the press tint that a tapped click span would otherwise
        // show.
        tvProtocol.highlightColor = Color.TRANSPARENT
        val spanUtil = SpanUtil.with(tvProtocol)
        spanUtil.append("我已阅读并同意")
            .append(" 用户协议 ")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_7190F8), false) {
                WebActivity.launchActivity(sdkInitData.userProtocolUrl, "用户协议")
            }
            .append("、")
            .append(" 隐私协议 ")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_7190F8), false) {
                WebActivity.launchActivity(sdkInitData.privacyProtocolUrl, "隐私协议")
            }
            .append("和")
            .append(" 未成年人隐私政策 ")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_7190F8), false) {
                WebActivity.launchActivity(sdkInitData.youthProtocolUrl, "未成年人隐私政策")
            }.append("以及")
            .append(" ${oneLoginInfo!!.protocolName}")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_7190F8), false) {
                WebActivity.launchActivity(oneLoginInfo!!.protocolUrl, oneLoginInfo!!.protocolName)
            }
        // The telecom code is turned into a short operator name by OneKeyLogin, and the text ends
        // with "提供技术支持".
        tvCompanyDesc.text = String.format("%s提供技术支持",
            OneKeyLogin.getOperatorTypeSimpleName(oneLoginInfo!!.telecom))
        tvOneLoginNumber.text = String.format("「 %s 」", oneLoginInfo!!.number)
        // Called after every append and click span, so the finished chain is what gets built for
        // tvProtocol.
        spanUtil.create()
    }

    override fun initListener() {
        ivBack.setOnClickListener { this@OneLoginBindActivity.finish() }
        // Opens the manual bind screen with type 1, an empty phone number and an empty encrypted
        // number, and passes on the current join and back-user flags. This activity stays open
        // underneath.
        btnBindOtherPhone.setOnClickListener {
            val intent = Intent(this, LoginBindActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("phoneNumber", "")
            intent.putExtra("encryptedTel", "")
            intent.putExtra("directJoinGame", directJoinGame)
            intent.putExtra("isBackUser", isBackUser)
            intent.putExtra("isClearCookie", false)
            intent.putExtra("pageTitle", "绑定手机号")
            startActivity(intent)
        }

        btnOneLogin.setOnClickListener {
            checkProtocol(oneLoginInfo!!.telecom) {
                OneKeyLogin.loginAuth(object : OneKeyLogin.LoginAuthListener {
                    override fun onSuccess(token: String) {
                        oneLoginBindAction(token)
                    }

                    // An auth failure is ignored, so the user sees no message and stays on this
                    // screen.
                    override fun onFailure(code: Int, result: String?) {
                    }
                })
            }
        }

    }

    /**
     * 使用一键登录授权得到的token绑定当前账号
     * @param token 一键登录授权返回的token
     */
    private fun oneLoginBindAction(token: String) {
        // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            showLoading(this@OneLoginBindActivity)
            when (val httpResult = LoginRepository.oneLoginThirdBind(
                token,
                sdkInitData.shanYanAppKey,
                sdkInitData.appPlatform
            )) {
                is HttpResult.Failure -> {
                    toastShort(this@OneLoginBindActivity, "绑定失败")
                }

                is HttpResult.Success -> {
                    val data = httpResult.response
                    // Only code 0 counts as a successful bind. Any other code shows the server's
                    // msg, or "绑定失败" when msg is null.
                    if (data.code == 0) {
                        // Comparing with == true makes a missing userdata or a null flag count as
                        // false.
                        val isNewReg = data.userdata?.newreg == true
                        val isBack = data.userdata?.back == true
                        // 上报游戏服务器注册事件
                        Utils.reportServerRegisterEvent(
                            isNewReg,
                            isBack,
                            sdkInitData
                        )
                        // ifReg is 1 for a new registration and 0 otherwise, and loginMethod marks
                        // this result as a one-key bind.
                        returnResult.data = ReturnData(
                            0, "",
                            cookie = UserInfoUtil.userCookie(), ifReg = if (isNewReg) 1 else 0,
                            macAddress = AppUtil.macAddress, loginMethod = "onekey_bind"
                        )
                        GameSdkBridge.callUnity(returnResult)
                        closeAllPage(this@OneLoginBindActivity)
                    } else {
                        toastShort(this@OneLoginBindActivity, data.msg ?: "绑定失败")
                    }

                }

            }
            // Runs after both branches, including after closeAllPage, so the loading indicator is
            // dismissed on every path that completes.
            hideLoading(this@OneLoginBindActivity)
        }
    }

    /**
     * If the box is already ticked, onAgree runs at once. Otherwise a confirmation popup is shown
     * with the operator type, and confirming runs onAgree and then ticks the box, so the next tap
     * skips the popup.
     */
    private fun checkProtocol(operatorType: String?, onAgree: () -> Unit) {
        if (cbProtocol.isChecked) {
            onAgree()
        } else {
            BaseProtocolSurePop(this, operatorType) {
                onAgree()
                cbProtocol.isChecked = true
            }.showPopupWindow()
        }
    }


}
