/*
 * Collects a real name and ID card number, and enables the next button only while both fields have
 * content. On tap, it checks through AppUtil that the required app is installed, gets a biz code
 * from AliVerify and sends all values to userIdCardVerify. The request runs in lifecycleScope
 * between showLoading and hideLoading. An ok response opens FindMultipleUserActivity with the
 * response data, while a failure or not-ok response shows a toast. initView must run before
 * initListener, since the listeners use these lateinit views.
 */
package com.weldabex.gamesdk.ui.login

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.DeviceUtils
import com.weldabex.gamesdk.utils.KeyboardUtils
import com.weldabex.gamesdk.utils.getContent
import com.weldabex.gamesdk.utils.hasContent
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort
import com.brarofen.ddkhaliverify.AliVerify
import kotlinx.coroutines.launch

/**
 * 找回用户-身份证
 */
internal class FindAccountIdCardActivity : BaseActivity() {

    /**
     * Assigned in initView; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ivBack: View
    private lateinit var etUserRealName: EditText
    private lateinit var etUserIdCardNum: EditText
    private lateinit var btnNext: View

    override fun layoutId(): Int {
        return R.layout.sdk_activity_find_account_idcard
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()
        // Taps on blank parts of the root layout dismiss the soft keyboard.
        KeyboardUtils.clickBlankArea2HideSoftInput(findViewById(R.id.root))

        ivBack = findViewById(R.id.ivBack)
        etUserRealName = findViewById(R.id.etUserRealName)
        etUserIdCardNum = findViewById(R.id.etUserIdCardNum)

        btnNext = findViewById(R.id.btnNext)
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        // Sets the starting button state from the current field contents before any typing
        // happens.
        updateNextBtn()

        // Both watchers re-check after every edit, so clearing either field disables the button
        // again.
        etUserIdCardNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateNextBtn()
            }
        })

        etUserRealName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateNextBtn()
            }
        })
        btnNext.setOnClickListener {
            // The biz code is fetched and the request sent only if this check passes; otherwise
            // only a toast is shown.
            if (AppUtil.checkAliPayInstalled()) {
                val bizCode = AliVerify.getBizCode(this)
                nextUserIdVerify(
                    etUserRealName.getContent(),
                    etUserIdCardNum.getContent(),
                    bizCode
                )
            } else {
                toastShort(
                    this@FindAccountIdCardActivity,
                    "请先安装支付宝，再进行实名认证~"
                )
            }
        }
    }

    private fun nextUserIdVerify(realName: String, idCardNum: String, initBizCode: String) {
        // lifecycleScope cancels this coroutine if the activity is destroyed mid-request, in which
        // case hideLoading below is not reached.
        lifecycleScope.launch {
            showLoading(this@FindAccountIdCardActivity)
            // Sends the device identifier from DeviceUtils.getNewMac, the biz code, the name, the
            // ID number and a fixed return address string.
            val res = NetApiService.create().userIdCardVerify(
                DeviceUtils.getNewMac(),
                initBizCode,
                realName,
                idCardNum,
                "weldabex://brarofen:8888/splash"
            )
            when (res) {
                is HttpResult.Failure -> toastShort(this@FindAccountIdCardActivity, "验证失败")
                is HttpResult.Success -> {
                    // Inside run, isOk and message refer to the response object, not the activity.
                    res.response.run {
                        if (isOk()) {
                            Intent(
                                this@FindAccountIdCardActivity,
                                FindMultipleUserActivity::class.java
                            ).run {
                                // FindMultipleUserActivity reads the found users under this key.
                                putExtra(
                                    FindMultipleUserActivity.EXT_FIND_USERS_RESULT,
                                    res.response.data
                                )
                                startActivity(this)
                            }
                        } else {
                            // Falls back to a generic failure text when the server message is
                            // null.
                            toastShort(this@FindAccountIdCardActivity, this.message ?: "验证失败")
                        }
                    }
                }
            }
            // Runs after the Failure branch and after both Success branches, so the loading
            // indicator is cleared in each case.
            hideLoading(this@FindAccountIdCardActivity)
        }
    }

    /**
     * For example, name "A" with an empty ID field gives alpha 0.6 and a disabled button; once
     * both fields have text, it gives 1f and enabled.
     */
    private fun updateNextBtn() {
        if (etUserIdCardNum.hasContent() && etUserRealName.hasContent()) {
            btnNext.alpha = 1f
            btnNext.isEnabled = true
        } else {
            btnNext.alpha = 0.6f
            btnNext.isEnabled = false
        }
    }

}
