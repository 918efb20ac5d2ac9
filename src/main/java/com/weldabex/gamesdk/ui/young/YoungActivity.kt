/*
 * Shows whether youth mode is on and lets the user switch it through a password popup. The state
 * arrives as the youngSwitch and havePassword extras and is kept in isOpenYoung and isHavePwd.
 * switchYouth redraws the texts, the button style and the back arrow from that state. The switch
 * button opens YoungPwdPop with the action that matches the current state. Its success callback
 * writes the new state and redraws, so the screen changes only after the popup reports success.
 * While the mode is on, the back arrow is hidden and the back key is swallowed, so neither can be
 * used to leave the screen.
 */
package com.weldabex.gamesdk.ui.young

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.soucelib.shape.view.ShapeTextView
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.ui.pop.YoungAction
import com.weldabex.gamesdk.ui.pop.YoungPwdPop
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.toastShort

/**
 * 青少年控制
 */
class YoungActivity : BaseActivity() {
    //是否开启青少年模式
    private var isOpenYoung: Boolean = false

    //是否设置密码
    private var isHavePwd: Boolean = false
    private lateinit var tvYoung: TextView
    private lateinit var tvYoungDesc: TextView
    private lateinit var ivBack: View
    private lateinit var btnYoungSwitch: ShapeTextView

    override fun layoutId(): Int = R.layout.sdk_activity_young

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()
        tvYoung = findViewById(R.id.tvYoung)
        tvYoungDesc = findViewById(R.id.tvYoungDesc)
        ivBack = findViewById(R.id.ivBack)
        btnYoungSwitch = findViewById(R.id.btnYoungSwitch)

        // Only the value 1 counts as on or set. A missing extra or any other number reads as off.
        val youngSwitch: Int = intent.getIntExtra("youngSwitch", 0)
        val havePassword: Int = intent.getIntExtra("havePassword", 0)
        isOpenYoung = youngSwitch == 1
        isHavePwd = havePassword == 1
        // The four views must be assigned before this call, because switchYouth writes to all of
        // them.
        switchYouth()
    }

    override fun initListener() {
        //返回按钮
        ivBack.setOnClickListener { finish() }
        //青少年模式开关按钮
        btnYoungSwitch.setOnClickListener {
            // The popup action follows the state shown now: CloseYoung when the mode is on,
            // OpenYoung when it is off.
            if (isOpenYoung) {
                //关闭青少年模式
                YoungPwdPop(this,
                    YoungAction.CloseYoung,
                    isHavePwd,
                    { msg, isHavePwd ->
                        isOpenYoung = false
                        // The lambda parameter shadows the field, so this. is needed here. The
                        // stored value is passed to the next YoungPwdPop as its isHavePwd
                        // argument.
                        this.isHavePwd = isHavePwd
                        switchYouth()
                        toastShort(msg)
                    },
                    {
                        // The failure callback only shows its message; the state and the view stay
                        // unchanged.
                        toastShort(it)
                    }).showPopupWindow()
            } else {
                //开启或设置青少年模式
                YoungPwdPop(this,
                    YoungAction.OpenYoung,
                    isHavePwd,
                    { msg, isHavePwd ->
                        isOpenYoung = true
                        this.isHavePwd = isHavePwd
                        switchYouth()
                        toastShort(msg)
                    },
                    {
                        toastShort(it)
                    }).showPopupWindow()
            }
        }
    }

    /**
     * 处理开启青少年的返回逻辑
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the event, so the default back handling never runs while the
        // mode is on. The key-up override below does the same.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpenYoung) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpenYoung) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * 切换青少年模式
     */
    internal fun switchYouth() {
        if (!isOpenYoung) {
            tvYoung.text = "青少年模式未开启"
            tvYoungDesc.text = "1、青少年模式是星玩为促进青少年健康成长做出的尝试，开启青少年模式后，未成年将无法使用平台功能；\n2、开启青少年模式，需先设置独立密码。"
            btnYoungSwitch.shapeDrawableBuilder
                .setRadius(ResUtil.dp2px(12))
                .setSolidColor(ResUtil.getColor(R.color.sdk_color_ED6F93))
                .intoBackground()
            btnYoungSwitch.text = "开启青少年模式"
            btnYoungSwitch.setTextColor(ResUtil.getColor(R.color.sdk_color_white))
            // The back arrow is visible only while the mode is off.
            ivBack.visibility = View.VISIBLE
        } else {
            ivBack.visibility = View.GONE
            tvYoungDesc.text = "在青少年模式中，您将无法使用星玩核心功能。"
            tvYoung.text = "青少年模式已开启"
            btnYoungSwitch.shapeDrawableBuilder
                .setRadius(ResUtil.dp2px(12))
                .setStrokeSize(ResUtil.dp2px(1))
                .setSolidColor(ResUtil.getColor(R.color.sdk_color_white))
                .setStrokeColor(ResUtil.getColor(R.color.sdk_color_ED6F93))
                .intoBackground()
            btnYoungSwitch.setTextColor(ResUtil.getColor(R.color.sdk_color_ED6F93))
            btnYoungSwitch.text = "关闭青少年模式"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These lifecycle overrides only log each callback by name after calling the base class.
        GameSdk.log("onCreate")
    }

    override fun onStart() {
        super.onStart()
        GameSdk.log("onStart")
    }

    override fun onResume() {
        super.onResume()
        GameSdk.log("onResume")
    }

    override fun onPause() {
        super.onPause()
        GameSdk.log("onPause")
    }

    override fun onStop() {
        super.onStop()
        GameSdk.log("onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        GameSdk.log("onDestroy")
    }
}
