/*
 * Shows a centered consent popup over a dimmed background. Its text is built once in the
 * constructor, names the app from the SDK init data, and makes three agreement titles clickable,
 * each opening its web page. Tapping agree runs onAgree and then closes the popup. Tapping
 * disagree exits the whole app through AppManager instead of closing the popup.
 */
package com.weldabex.gamesdk.ui.pop

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.data.SdkInitData
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.AppManager
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil

import razerdp.basepopup.BasePopupWindow

class PrivacyProtocolPop(
    context: Context,
    private val onAgree: () -> Unit,
    private val onNotAgree: () -> Unit
) : BasePopupWindow(context) {

    private lateinit var tvNoAgree: TextView
    private lateinit var tvAgree: TextView
    private lateinit var tvContent: TextView
    /**
     * Read on first use inside init. If the SDK has no init data yet, a freshly constructed
     * SdkInitData is used instead, so building the text does not fail on null.
     */
    private val sdkInitData by lazy {
        GameSdk.getSdkInitData()
            ?: SdkInitData()
    }

    init {
        setContentView(R.layout.sdk_pop_privacy_protocol)
        setBackground(R.color.sdk_color_80000000)
        setPopupGravity(Gravity.CENTER)

        tvNoAgree = findViewById(R.id.tvNoAgree)
        tvAgree = findViewById(R.id.tvAgree)
        tvContent = findViewById(R.id.tvContent)

        // Each setClickSpan call comes right after the append of the title it makes clickable. The
        // link handlers read their URL from sdkInitData only when tapped. The final create()
        // applies the built text to tvContent.
        SpanUtil.with(tvContent)
            .append("欢迎来到${sdkInitData.appName}").appendLine()
            .appendLine()
            .append("${sdkInitData.appName}非常重视用户的权限和隐私，我们已按国家最新监管要求，更新了")
            .append("《用户协议》").setClickSpan(ResUtil.getColor(R.color.sdk_color_6574ff), false) {
                WebActivity.launchActivity(sdkInitData.userProtocolUrl, "用户协议")
            }
            .append("、")
            .append("《隐私协议》").setClickSpan(ResUtil.getColor(R.color.sdk_color_6574ff), false) {
                WebActivity.launchActivity(sdkInitData.privacyProtocolUrl, "隐私协议")
            }
            .append("和")
            .append("《未成年人隐私政策》").setClickSpan(ResUtil.getColor(R.color.sdk_color_6574ff), false) {
                WebActivity.launchActivity(sdkInitData.youthProtocolUrl, "未成年人隐私政策")
            }
            .append("：").appendLine()
            .appendLine()

            .appendLine("1. 在${sdkInitData.appName}平台注册、开黑、聊天等相关服务时，将会使用个人信息（可能包括个人资料、联络方式等相关敏感信息）；")
            .appendLine()
            .appendLine("2. 未经您同意，平台绝对不会出租、出售您的任何信息；")
            .appendLine()
            .appendLine("3. 在您同意App隐私政策后，我们将进行集成SDK的初始化工作，会收集您的设备的相关信息(包括IMEI、IMSI、AndrodID、设备序列号、设备IP、MAC地址、MEID、OAID、GUID、OPEN UDID、ICCID、安装列表、传感器、正在运行的进程信息、运营商信息，以保障App正常数据统计和安全风控)；")
            .appendLine()
            .appendLine("4. 您可以访问、更正、删除个人信息，我们也提供注销、投诉方式。")
            .appendLine()
            .appendLine("请您在点击同意之前仔细阅读并充分理解相关条款，点点开黑会全力保障您的合法权益并继续为您提供优质的产品和服务。如您点击“不同意”，将可能导致您无法继续使用我们的产品和服务；")
            .create()

        // Disagreeing calls no callback and does not dismiss. The app exit ends everything, popup
        // included.
        tvNoAgree.setOnClickListener {
            // 直接退出
            AppManager.getAppManager().appExit()
        }

        // onAgree runs before dismiss, so the caller's follow-up work starts while the popup is
        // still on screen.
        tvAgree.setOnClickListener {
            // 同意
            onAgree()
            dismiss()
        }

    }
}
