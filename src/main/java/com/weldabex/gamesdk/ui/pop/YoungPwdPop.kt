/*
 * Shows a popup where the user enters a 4-digit youth-mode password and sends it to the server
 * with setYouth. If a password already exists, one entry checks it to open or close the mode. If
 * none exists, the user enters it twice, and the matching second entry sets it and opens the mode.
 * The isFirstSetPwd and tempSetPwd fields carry the set flow between the two entries. A successful
 * server result calls onSuccess and dismisses the popup. Any other result calls onFailure and
 * leaves the popup open.
 */
package com.weldabex.gamesdk.ui.pop

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.mainScope
import com.weldabex.gamesdk.utils.clear
import com.weldabex.gamesdk.utils.toastShort
import kotlinx.coroutines.launch
import razerdp.basepopup.BasePopupWindow

/**
 * 青少年模式密码
 */
class YoungPwdPop(
    context: Context,
    private val action: YoungAction,
    private var isHavePwd: Boolean = false,
    private val onSuccess: (String, Boolean) -> Unit,
    private val onFailure: (String) -> Unit
) : BasePopupWindow(context) {

    private val tvTitle: TextView
    private val tvIntro: TextView
    private val etYoungPwd: EditText

    /**
     * Only read when isHavePwd is false: true means the next 4-digit entry is the first entry,
     * false means it is the confirmation.
     */
    private var isFirstSetPwd: Boolean = false  // 是否是第一次设置密码
    /**
     * Holds the first entry until the confirmation is compared against it.
     */
    private var tempSetPwd: String = ""  // 第一次设置密码临时存放

    init {
        setContentView(R.layout.sdk_pop_young_pwd)

        tvTitle = findViewById(R.id.tvTitle)
        tvIntro = findViewById(R.id.tvIntro)
        etYoungPwd = findViewById(R.id.etYoungPwd)

        initView()
        initListener()

        // Starts the set flow at its first entry. The listener only reads this flag when text
        // changes, so setting it after initListener still takes effect before any input.
        isFirstSetPwd = true
    }

    private fun initView() {
        if (isHavePwd) {
            when (action) {
                YoungAction.OpenYoung -> {
                    tvTitle.text = "验证密码"
                    tvIntro.text = "开启青少年模式，需要输入密码"
                }
                YoungAction.CloseYoung -> {
                    tvTitle.text = "验证密码"
                    tvIntro.text = "关闭青少年模式，需要输入密码"
                }
            }
        } else {
            tvTitle.text = "设置密码"
            tvIntro.text = "启动青少年模式，需先设置密码"
        }
    }

    private fun initListener() {
        etYoungPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each input is acted on only when the text reaches exactly 4 characters. The
                // empty text produced by clear() fails this check, so clearing does not start
                // another round.
                if (s != null && s.length == 4) {
                    if (isHavePwd) {
                        setYoung(s.toString())
                    } else {
                        // Confirmation entry: a match goes to the server. A mismatch clears the
                        // field but keeps tempSetPwd, so the user retries only the confirmation.
                        if (!isFirstSetPwd){
                            if (tempSetPwd.equals(s.toString())){  // 设置密码
                                setYoung(s.toString())
                            }else{
                                this@YoungPwdPop.toastShort("确认密码输入错误，请重新输入")
                                etYoungPwd.clear()
                            }
                        }else{
                            // 第一次设置密码
                            tempSetPwd = s.toString()

                            tvTitle.text = "确认密码"
                            tvIntro.text = "确认后可开启青少年模式"
                            isFirstSetPwd = false
                            etYoungPwd.clear()
                        }
                    }
                }
            }
        })
    }

    private fun setYoung(pwd: String) {
        // 1 asks to open youth mode and 0 asks to close it. Setting a new password always sends 1,
        // so it also opens the mode.
        val open = if (isHavePwd) {
            when (action) {
                YoungAction.OpenYoung -> {
                    1
                }

                YoungAction.CloseYoung -> {
                    0
                }
            }
        } else {
            1
        }

        // The request runs in mainScope. The callbacks and dismiss() below run from that coroutine
        // after the response arrives.
        mainScope.launch {
            val res = NetApiService.create().setYouth(open, pwd)
            when (res) {
                is HttpResult.Success -> {
                    val bean = res.response

                    if (bean.isOk()){
                        if (!isHavePwd){  // 设置密码
                            // Updated before the callback, so onSuccess reports true once a new
                            // password is accepted.
                            isHavePwd = true
                            onSuccess.invoke("密码设置成功，青少年模式已开启", isHavePwd)

                            dismiss()
                        }else{
                            when (action) {
                                YoungAction.OpenYoung -> {
                                    onSuccess.invoke("青少年模式已开启", isHavePwd)

                                    dismiss()
                                }

                                YoungAction.CloseYoung -> {
                                    onSuccess.invoke("青少年模式已关闭", isHavePwd)

                                    dismiss()
                                }
                            }
                        }
                    }else{
                        // A server-side rejection passes its message, or "" if there is none, and
                        // leaves the 4 digits in the field.
                        onFailure.invoke(bean.message ?: "")
                    }
                }

                is HttpResult.Failure -> {
                    // A transport-level failure shows a toast and also reports a fixed message to
                    // onFailure.
                    this@YoungPwdPop.toastShort("数据异常~")
                    onFailure.invoke("数据异常")
                }
            }
        }
    }
}
