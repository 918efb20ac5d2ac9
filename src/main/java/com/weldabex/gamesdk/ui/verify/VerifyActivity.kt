/*
 * Collects a real name and an ID card number, enables the next button only while both fields have
 * content, and sends them to the verification endpoint once the user has accepted the agreements.
 * initView binds every view and builds the clickable agreement text, and initListener wires the
 * buttons and text watchers to those views, so the views must be bound before the listeners are
 * set. A tap on next goes through checkProtocol, which either runs the request at once or first
 * asks for consent in a popup, and a successful response closes the screen.
 */
package com.weldabex.gamesdk.ui.verify

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.BaseResp
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.common.net.core.RespNoData
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.ui.pop.BaseProtocolSurePop
import com.weldabex.gamesdk.ui.view.ImgCheckBox
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.content
import com.weldabex.gamesdk.utils.hasContent
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.SpanUtil
import kotlinx.coroutines.launch

class VerifyActivity : BaseActivity() {
    private lateinit var ivBack: View

    private lateinit var root: View

    internal lateinit var etUserRealName: EditText

    internal lateinit var etUserIdCardNum: EditText

    private lateinit var tvProtocol: TextView

    private lateinit var btnNext: TextView

    internal lateinit var cbProtocol: ImgCheckBox

    override fun layoutId(): Int = R.layout.sdk_activity_verify

    override fun initView() {
        // statusBarView attaches to the R.id.statusBar view, so sdk_activity_verify must contain a
        // view with that id.
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()

        ivBack = findViewById(R.id.ivBack)
        root = findViewById(R.id.root)
        etUserRealName = findViewById(R.id.etUserRealName)
        etUserIdCardNum = findViewById(R.id.etUserIdCardNum)
        tvProtocol = findViewById(R.id.tvProtocol)
        btnNext = findViewById(R.id.btnNext)
        cbProtocol = findViewById(R.id.cbProtocol)

        // A tap on the root view outside an input closes the soft keyboard.
        KeyboardUtils.clickBlankArea2HideSoftInput(root)

        // Each setClickSpan applies to the text appended just before it, so the two bracketed
        // titles become links while the leading phrase stays plain.
        SpanUtil.with(tvProtocol)
            .append("我已阅读并同意")
            .append("《实名认证服务协议》")
            .setClickSpan(
                color = ResUtil.getColor(R.color.sdk_color_5B58C9),
                isUnderline = false
            ) {
                WebActivity.launchActivity(webUrl = "https://agreement.example/shimingfuwu?platform=${sdkInitData.appPlatform}", webPageTitle = "实名认证服务协议")
            }
            .append("《星游未成年人保护计划》")
            .setClickSpan(
                color = ResUtil.getColor(R.color.sdk_color_5B58C9),
                isUnderline = false
            ) {
                WebActivity.launchActivity(webUrl = "https://agreement.example/childbaohu?platform=${sdkInitData.appPlatform}", webPageTitle = "星游未成年人保护计划")
            }
            .create()
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        btnNext.setOnClickListener {
            // The request starts only after the agreement is accepted, either because the box is
            // already checked or because the user confirms in the popup.
            checkProtocol {
                nextUserIdVerify(etUserRealName.content, etUserIdCardNum.content)
            }
        }

        //默认
        updateNextBtn()

        // Both watchers re-run updateNextBtn after every edit, so clearing either field disables
        // the button again, and the call just above sets the state before the first edit.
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
     * Both fields must pass hasContent: a filled name with an empty ID gives alpha 0.6 and a
     * disabled button, while two filled fields give full opacity and an enabled button.
     */
    private fun updateNextBtn() {
        if (etUserIdCardNum.hasContent() && etUserRealName.hasContent()) {
            btnNext.apply {
                alpha = 1f
                isEnabled = true
            }
        } else {
            btnNext.apply {
                alpha = 0.6f
                isEnabled = false
            }
        }
    }

    /**
     * 下一步
     * 实名认证
     */
    internal fun nextUserIdVerify(realName: String, idCard: String) {
        // These checks repeat the button rule for callers that reach this internal method without
        // going through the button.
        if (realName.isEmpty()) {
            toastShort("请输入您真实姓名")
            return
        }
        if (idCard.isEmpty()) {
            toastShort("请输入您身份证号码")
            return
        }

        // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before the response arrives.
        lifecycleScope.launch {
            showLoading()
            // A Failure result shows a generic message, while a Success still has to pass isOk,
            // and a body that fails it shows the server message, or the generic one when message
            // is null.
            when (val result = NetApiService.create().goUserVerify(realName, idCard)) {
                is HttpResult.Failure -> {
                    toastShort("实名认证失败！")
                }
                is HttpResult.Success<BaseResp<RespNoData>> -> {
                    val response = result.response
                    if (response.isOk()) {
                        toastShort("实名认证成功！")
                        // The screen closes only after a successful verification, and in every
                        // other case it stays open for another attempt.
                        finish()
                    } else {
                        toastShort(response.message ?: "实名认证失败！")
                    }
                }
            }
            // This line runs after each branch, so the loading indicator is dismissed on success,
            // on a body that fails isOk and on a Failure result.
            hideLoading()
        }
    }

    /**
     * 协议提示
     */
    private fun checkProtocol(onAgree: () -> Unit) {
        // When the box is already checked, the action runs at once and no popup is shown.
        if (cbProtocol.isChecked) {
            onAgree.invoke()
        } else {
            // Confirming in the popup runs the action and then checks the box, so later taps skip
            // the popup.
            BaseProtocolSurePop(this, null, 1, onAgree = {
                onAgree.invoke()
                cbProtocol.isChecked = true
            }).showPopupWindow()
        }
    }
}
