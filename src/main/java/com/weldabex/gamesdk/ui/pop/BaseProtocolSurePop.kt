/*
 * Shows a centered confirmation dialog whose text is a row of clickable agreement titles, each of
 * which opens its page in WebActivity. The constructor's type picks the set. A type of 0 gives the
 * user agreement, the privacy agreement and the minor privacy policy, plus an operator's terms
 * when operatorType matches a known key. Any other type gives the real-name agreement and the
 * minor protection agreement. initView fills the operator map before initData reads it. Only the
 * confirm button reports back, through onAgree, before the popup closes.
 */
package com.weldabex.gamesdk.ui.pop

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.data.OperatorBean
import com.weldabex.gamesdk.data.SdkInitData
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import razerdp.basepopup.BasePopupWindow

/**
 * 协议确认弹框
 */
class BaseProtocolSurePop(
    context: Context,
    private val operatorType: String? = null,
    private val type: Int = 0,
    private val onAgree: (() -> Unit)? = null
) : BasePopupWindow(context) {

    /**
     * Keyed by operator code, filled in initView and read in initData. It is declared above the
     * init block so that it already exists when init runs.
     */
    private val mapOperator = mutableMapOf<String, OperatorBean>()

    /**
     * Read only inside the click handlers, so the first link tap resolves it. If GameSdk has no
     * init data yet, a default SdkInitData is used, and its URLs and platform come from that
     * default.
     */
    private val sdkInitData: SdkInitData by lazy {
        GameSdk.sdkInitData ?: SdkInitData()
    }

    private lateinit var tvContent: TextView
    private lateinit var tvSure: TextView
    private lateinit var tvNoAgree: TextView

    init {
        setContentView(R.layout.sdk_pop_protocol_sure_text)
        setPopupGravity(Gravity.CENTER)
        setBackground(R.color.sdk_color_80000000)
        setOutSideDismiss(true)
        initView()
        initListener()
        initData()
    }

    override fun onCreateShowAnimator(): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(displayAnimateView, "scaleX", 0.1f, 1f).setDuration(360),
                ObjectAnimator.ofFloat(displayAnimateView, "scaleY", 0.1f, 1f).setDuration(360),
                ObjectAnimator.ofFloat(displayAnimateView, "alpha", 0f, 1f).setDuration(360)
            )
        }
    }

    /**
     * 初始化View数据
     */
    private fun initView() {
        tvContent = findViewById(R.id.tvContent)
        tvSure = findViewById(R.id.tvSure)
        tvNoAgree = findViewById(R.id.tvNoAgree)

        // Only these three keys produce an operator clause; any other operatorType adds nothing.
        mapOperator["CMCC"] = OperatorBean(
            "中国移动认证服务条款",
            "http://wap.cmpassport.com/resources/html/contract.html"
        )
        mapOperator["CUCC"] = OperatorBean(
            "中国联通认证服务协议",
            "https://ms.zzx9.cn/html/oauth/protocol2.html"
        )
        mapOperator["CTCC"] = OperatorBean(
            "天翼服务及隐私协议",
            "https://e.189.cn/sdk/agreement/detail.do?isWap=true&hidetop=true&appKey="
        )
    }

    /**
     * 初始化监听器
     */
    private fun initListener() {
        tvSure.setOnClickListener {
            onAgree?.invoke()
            dismiss()
        }
        // Declining only closes the popup and has no callback of its own, the same as tapping
        // outside.
        tvNoAgree.setOnClickListener {
            dismiss()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // A transparent highlight keeps a tapped clickable span from being painted with the
        // selection color.
        tvContent.highlightColor = Color.TRANSPARENT
        SpanUtil.with(tvContent).apply {
            // Each bracketed title is followed by setClickSpan with the link color and a handler
            // that opens that agreement's page under the same title.
            if (type == 0) {
                apply {
                    append("我已阅读并同意")
                        .append("《用户协议》")
                        .setClickSpan(
                            ResUtil.getColor(R.color.sdk_color_5b58c9),
                            false
                        ) { _ ->
                            //用户协议
                            WebActivity.launchActivity(
                                sdkInitData.userProtocolUrl,
                                "用户协议"
                            )
                        }
                        .append("、")
                        .append("《隐私协议》")
                        .setClickSpan(
                            ResUtil.getColor(R.color.sdk_color_5b58c9),
                            false
                        ) { _ ->
                            //隐私协议
                            WebActivity.launchActivity(
                                sdkInitData.privacyProtocolUrl,
                                "隐私协议"
                            )
                        }
                        .append("和")
                        .append("《未成年人隐私政策》")
                        .setClickSpan(
                            ResUtil.getColor(R.color.sdk_color_5b58c9),
                            false
                        ) { _ ->
                            //未成年人隐私政策
                            WebActivity.launchActivity(
                                sdkInitData.youthProtocolUrl,
                                "未成年人隐私政策"
                            )
                        }
                    // A null operatorType, or one missing from mapOperator, skips this clause. For
                    // example, "CUCC" appends that operator's name as one more link, while "XYZ"
                    // leaves the text ending at the minor privacy policy.
                    operatorType?.run {
                        if (mapOperator.containsKey(this)) {
                            mapOperator[this]!!.run {
                                append(name)
                                    .setClickSpan(
                                        ResUtil.getColor(R.color.sdk_color_5b58c9),
                                        false
                                    ) { _ ->
                                        //运营商认证服务协议
                                        WebActivity.launchActivity(
                                            path,
                                            name
                                        )
                                    }
                            }
                        }
                    }
                }
            } else {
                // Reached for any type other than 0. Both links build their address from
                // sdkInitData.appPlatform, which is read when a link is first tapped rather than
                // when the dialog is built.
                apply {
                    append("我已阅读并同意")
                        .append("《实名认证服务协议》")
                        .setClickSpan(
                            ResUtil.getColor(R.color.sdk_color_5b58c9),
                            false
                        ) { _ ->
                            //实名认证服务协议
                            WebActivity.launchActivity(
                                "https://y.sdk-vendor.example/shimingfuwu?platform=${sdkInitData.appPlatform}",
                                "实名认证服务协议"
                            )
                        }
                        .append("《星游未成年人保护计划》")
                        .setClickSpan(
                            ResUtil.getColor(R.color.sdk_color_5b58c9),
                            false
                        ) { _ ->
                            //未成年人保护计划
                            WebActivity.launchActivity(
                                "https://y.sdk-vendor.example/childbaohu?platform=${sdkInitData.appPlatform}",
                                "星游未成年人保护计划"
                            )
                        }
                }
            }
        }.create()
    }

}
