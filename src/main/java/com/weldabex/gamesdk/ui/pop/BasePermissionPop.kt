/*
 * Shows a centered, dimmed dialog that explains why camera and storage access are needed and
 * reports the user's choice through two optional callbacks. The init block sets the layout first
 * and then binds the views and wires the buttons, so the lateinit text views exist before any
 * listener uses them. Each button runs its callback and then closes the popup.
 */
package com.weldabex.gamesdk.ui.pop

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.data.SdkInitData
import razerdp.basepopup.BasePopupWindow

/**
 * 基础权限描述弹框
 */
class BasePermissionPop(
    context: Context,
    private val onAgree: (() -> Unit)? = null,
    private val onNotAgree: (() -> Unit)? = null
) : BasePopupWindow(context) {

    private val sdkInitData: SdkInitData by lazy {
        GameSdk.sdkInitData ?: SdkInitData()
    }

    private lateinit var tvContent: TextView
    private lateinit var tvSure: TextView
    private lateinit var tvNoAgree: TextView

    init {
        setContentView(R.layout.sdk_pop_permissions_des)
        setPopupGravity(Gravity.CENTER)
        setBackground(R.color.sdk_color_80000000)
        // Tapping outside closes the popup without calling either onAgree or onNotAgree.
        setOutSideDismiss(true)
        initView()
        initListener()
        initData()
    }

    /**
     * All three animators run together for 360 ms, so the popup grows from a tenth of its size to
     * full size while fading in.
     */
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
        tvContent.text = """"星游"在使用该功能时需要 相机 和 存续权限 用于获取手机图片，用户拍照、录制视频，以便将相关信息反馈给客服人员为用户解决问题。
不授权上述权限，不影响APP其他功能使用。"""
    }

    /**
     * 初始化监听器
     */
    private fun initListener() {
        // The callback runs before dismiss(), so it is called while the popup is still showing.
        tvSure.setOnClickListener {
            onAgree?.invoke()
            dismiss()
        }
        tvNoAgree.setOnClickListener {
            onNotAgree?.invoke()
            dismiss()
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
    }

}
