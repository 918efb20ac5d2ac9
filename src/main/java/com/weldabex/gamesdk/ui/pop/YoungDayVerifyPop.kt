/*
 * A bottom popup collects a name and an ID card number, and requires agreement to two linked
 * documents before sending both values to goUserVerify. initView wires the views and builds the
 * agreement text. initListener attaches click handlers and text watchers. Text edits call
 * updateNextBtn, which enables the submit button only when both fields have content. A submit goes
 * through checkProtocol and then runs the network call on mainScope. The popup dismisses itself
 * only when the response reports success.
 */
package com.weldabex.gamesdk.ui.pop

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.mainScope
import com.weldabex.gamesdk.ui.view.ImgCheckBox
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.getContent
import com.weldabex.gamesdk.utils.hasContent
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import com.weldabex.gamesdk.utils.toastShort

import kotlinx.coroutines.launch

import razerdp.basepopup.BasePopupWindow

/**
 * When force is 1, the close icon is hidden and back-press and outside-tap dismissal are turned
 * off. That leaves a successful submit as the only dismiss path in this class.
 */
class YoungDayVerifyPop(context: Context, private val force: Int) : BasePopupWindow(context) {

    private lateinit var etUserRealName: EditText
    private lateinit var etUserIdCardNum: EditText
    private lateinit var tvProtocol: TextView
    private lateinit var cbProtocol: ImgCheckBox
    private lateinit var btnVerifyCommit: TextView
    private lateinit var ivClose: View


    /**
     * setContentView must run before initView, because findViewById in initView needs the inflated
     * layout.
     */
    init {
        setContentView(R.layout.sdk_pop_young_day_verify)
        setBackground(R.color.sdk_color_80000000)
        setPopupGravity(Gravity.BOTTOM)
        initView()
        initListener()
    }


    private fun initView() {
        etUserRealName = findViewById(R.id.etUserRealName)
        etUserIdCardNum = findViewById(R.id.etUserIdCardNum)
        tvProtocol = findViewById(R.id.tvProtocol)
        btnVerifyCommit = findViewById(R.id.btnVerifyCommit)
        cbProtocol = findViewById(R.id.cbProtocol)
        ivClose = findViewById(R.id.ivClose)
        // Posting defers the focus and keyboard request until the view has been laid out. Focus
        // lands last on the name field, so the keyboard opens for it.
        etUserRealName.post {
            etUserIdCardNum.requestFocus()
            etUserRealName.requestFocus()
            KeyboardUtils.showSoftInput(etUserRealName)
        }
        // A transparent highlight stops a tapped clickable span from leaving a coloured background
        // behind.
        tvProtocol.highlightColor = Color.TRANSPARENT
        // Each of the two clickable spans opens WebActivity with appPlatform in the query. If
        // sdkInitData is null, string interpolation inserts the text "null" there.
        SpanUtil.with(tvProtocol).append("我已阅读并同意").append("《实名认证服务协议》").setClickSpan(
            ResUtil.getColor(R.color.sdk_color_5B58C9),
            false
        ) {
            WebActivity.launchActivity(
                "https://y.sdkhost.example/shimingfuwu?platform=${GameSdk.sdkInitData?.appPlatform}",
                "实名认证服务协议"
            )
        }
            .append("《星游未成年人保护计划》")
            .setClickSpan(
                ResUtil.getColor(R.color.sdk_color_5B58C9),
                false
            ) {
                WebActivity.launchActivity(
                    "https://y.sdkhost.example/childbaohu?platform=${GameSdk.sdkInitData?.appPlatform}",
                    "星游未成年人保护计划"
                )
            }.create()
        if (force == 1) {
            ivClose.visibility = View.GONE
            setBackPressEnable(false)
            setOutSideDismiss(false)
        }
    }

    private fun initListener() {
        // Tapping the agreement text toggles the checkbox as well.
        tvProtocol.setOnClickListener {
            cbProtocol.isChecked = !cbProtocol.isChecked
        }
        ivClose.setOnClickListener {
            dismiss()
        }
        // This button can only be clicked when both fields are non-empty, because updateNextBtn
        // keeps it disabled otherwise.
        btnVerifyCommit.setOnClickListener {
            checkProtocol {
                mainScope.launch {
                    val result = NetApiService.create().goUserVerify(
                        etUserRealName.getContent(),
                        etUserIdCardNum.getContent()
                    )
                    // A Failure shows a generic toast. A Success with isOk shows a toast and
                    // dismisses the popup. A Success without isOk shows the server message, or the
                    // generic text when that message is null. Any other result shows nothing.
                    if (result is HttpResult.Failure) {
                        toastShort("实名认证失败！")
                    } else if (result is HttpResult.Success) {
                        if (result.response.isOk()) {
                            toastShort("实名认证成功！")
                            dismiss()
                        } else {
                            toastShort(result.response.message ?: "实名认证失败！")
                        }
                    }
                }
            }

        }
        // Sets the button state once before the watchers exist, so the initially empty fields
        // start with it disabled and dimmed.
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

    /**
     * A disabled button is dimmed to alpha 0.6, so its look matches its state.
     */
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
     * When the box is unchecked, a confirmation popup is shown instead. Accepting it runs onAgree
     * and then ticks the box, so later submits skip the prompt.
     */
    private fun checkProtocol(onAgree: () -> Unit) {
        if (cbProtocol.isChecked) {
            onAgree.invoke()
        } else {
            BaseProtocolSurePop(
                context,
                null,
                1
            ) {
                onAgree.invoke()
                cbProtocol.isChecked = true
            }
                .showPopupWindow()
        }
    }


}
