/*
 * Help screen for a lost account. BaseActivity inflates the layout and then calls initView before
 * initListener, so the views bound in initView are set before the listeners use them. Back closes
 * the screen, and next opens the ID-card recovery screen.
 */
package com.weldabex.gamesdk.ui.login

import android.content.Intent
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.ui.BaseActivity

/**
 * 遇到问题：找回账号的入口
 */
class FindAccountHelpActivity : BaseActivity() {

    private lateinit var ivBack: View
    private lateinit var btnNext: View

    override fun layoutId(): Int = R.layout.sdk_activity_find_account_help

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()

        ivBack = findViewById(R.id.ivBack)
        btnNext = findViewById(R.id.btnNext)
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }
        // 通过身份证找回账号
        btnNext.setOnClickListener {
            startActivity(Intent(this, FindAccountIdCardActivity::class.java))
        }
    }
}
