/*
 * A pop-up screen that collects a real name and an ID card number, requires agreement to two
 * linked protocols, and submits both for identity verification. The "force" extra decides whether
 * the user may leave: when it is 1 the close icon is hidden and the back key is swallowed outside
 * test mode. The submit button is enabled only while both fields are non-empty, and text watchers
 * re-check this on every edit. A tap on submit first passes the protocol check, then runs the
 * network call in a coroutine; on success it posts VerifySuccess and closes the screen.
 */
package com.weldabex.gamesdk.ui.pop

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.mainScope
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.data.event.VerifySuccess
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.ui.view.ImgCheckBox
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import com.weldabex.gamesdk.utils.eventbus.EventBus
import com.weldabex.gamesdk.utils.getContent
import com.weldabex.gamesdk.utils.hasContent
import com.weldabex.gamesdk.utils.toastShort

import kotlinx.coroutines.launch

class YoungDayVerifyPopActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.sdk_pop_young_day_verify_activity

    private lateinit var btnVerifyCommit: TextView
    private lateinit var tvProtocol: TextView
    internal lateinit var etUserRealName: EditText
    internal lateinit var etUserIdCardNum: EditText
    internal lateinit var cbProtocol: ImgCheckBox
    private var force = 0 // 0：有返回按钮，1：强制实名（没有返回按钮）
    private lateinit var ivClose: View

    override fun initView() {
        // A missing extra defaults to 0, so the close icon stays visible and back works.
        force = intent.getIntExtra("force", 0)
        etUserRealName = findViewById(R.id.etUserRealName)
        etUserIdCardNum = findViewById(R.id.etUserIdCardNum)
        tvProtocol = findViewById(R.id.tvProtocol)
        btnVerifyCommit = findViewById(R.id.btnVerifyCommit)
        cbProtocol = findViewById(R.id.cbProtocol)
        ivClose = findViewById(R.id.ivClose)

        // Deferred with post so the focus and keyboard requests run once the view is attached;
        // focus ends on the name field.
        etUserRealName.post {
            etUserIdCardNum.requestFocus()
            etUserRealName.requestFocus()
            KeyboardUtils.showSoftInput(etUserRealName)
        }
        // A transparent highlight stops tapped click spans from painting a background colour.
        tvProtocol.highlightColor = Color.TRANSPARENT
        SpanUtil.with(tvProtocol)
            .append("我已阅读并同意")
            .append("《实名认证服务协议》")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_5B58C9), false) {
                // If sdkInitData is null, the string template puts the text "null" into the
                // platform parameter.
                WebActivity.launchActivity("https://y.provider.example/shimingfuwu?platform=${GameSdk.sdkInitData?.appPlatform}", "实名认证服务协议")
            }
            .append("《示例未成年人保护计划》")
            .setClickSpan(ResUtil.getColor(R.color.sdk_color_5B58C9), false) {
                WebActivity.launchActivity("https://y.provider.example/childbaohu?platform=${GameSdk.sdkInitData?.appPlatform}", "示例未成年人保护计划")
            }
            .create()
        // Only the value 1 hides the close icon; every other value keeps it.
        if (force == 1) {
            ivClose.visibility = View.GONE
        }
    }

    /**
     * Returning true consumes the back key, so a forced screen cannot be dismissed this way, but
     * test-mode builds still fall through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!sdkInitData.isSdkTest && force == 1) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Mirrors onKeyDown so that neither half of the back press reaches the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!sdkInitData.isSdkTest && force == 1) {
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun initListener() {
        ivClose.setOnClickListener {
            KeyboardUtils.hideSoftInput(this@YoungDayVerifyPopActivity)
            finish()
        }
        btnVerifyCommit.setOnClickListener {
            checkProtocol {
                mainScope.launch {
                    val result = NetApiService.create().goUserVerify(etUserRealName.getContent(), etUserIdCardNum.getContent())
                    // A transport failure shows the generic text, while a server reply that is not
                    // ok shows the server's message, or the generic text when that message is
                    // null.
                    if (result is HttpResult.Failure) {
                        toastShort("实名认证失败！")
                    } else if (result is HttpResult.Success) {
                        if (!result.response.isOk()) {
                            toastShort(result.response.message ?: "实名认证失败！")
                        } else {
                            // The event is produced before finish so listeners learn of the
                            // verification even as the screen closes.
                            EventBus.produceEvent(VerifySuccess)
                            toastShort("实名认证成功！")
                            finish()
                        }
                    }
                }
            }
        }
        // Runs once before the watchers are attached so the button starts in the right state; for
        // example, two empty fields give alpha 0.6 and disabled.
        updateNextBtn()
        etUserRealName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateNextBtn()
            }
        })
        etUserIdCardNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateNextBtn()
            }
        })
    }

    private fun updateNextBtn() {
        if (etUserRealName.hasContent() && etUserIdCardNum.hasContent()) {
            btnVerifyCommit.alpha = 1f
            btnVerifyCommit.isEnabled = true
        } else {
            btnVerifyCommit.alpha = 0.6f
            btnVerifyCommit.isEnabled = false
        }
    }

    /**
     * When the box is already ticked, onAgree runs at once; otherwise the confirm pop-up runs
     * onAgree and then ticks the box, so a later submit skips the pop-up.
     */
    private fun checkProtocol(onAgree: () -> Unit) {
        if (cbProtocol.isChecked) {
            onAgree()
        } else {
            BaseProtocolSurePop(this, null, 1) {
                onAgree()
                cbProtocol.isChecked = true
            }.showPopupWindow()
        }
    }
}
