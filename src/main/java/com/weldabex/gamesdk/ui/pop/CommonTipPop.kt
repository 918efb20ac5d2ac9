/*
 * Builds a generic two-button tip dialog with chained setters for the title, the content and the
 * button labels. A button tap does nothing until leftBtnClick or rightBtnClick stores a handler. A
 * tap never closes the dialog by itself, so the handler receives the popup and must dismiss it.
 */
package com.weldabex.gamesdk.ui.pop

import android.content.Context
import android.widget.TextView
import com.weldabex.gamesdk.R
import razerdp.basepopup.BasePopupWindow

class CommonTipPop(context: Context) : BasePopupWindow(context) {

    private var leftBtnOnClick: ((BasePopupWindow) -> Unit)? = null
    private var rightBtnOnClick: ((BasePopupWindow) -> Unit)? = null

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvLeftBtn: TextView
    private lateinit var tvRightBtn: TextView

    init {
        setContentView(R.layout.sdk_pop_common_tip)
        tvTitle = findViewById(R.id.tvTitle)
        tvContent = findViewById(R.id.tvContent)
        tvLeftBtn = findViewById(R.id.tvLeftBtn)
        tvRightBtn = findViewById(R.id.tvRightBtn)

        // Listeners read the handler fields at click time, so a handler set after construction,
        // even after the dialog is shown, is the one that gets called.
        tvRightBtn.setOnClickListener {
            rightBtnOnClick?.invoke(this)
        }
        tvLeftBtn.setOnClickListener {
            leftBtnOnClick?.invoke(this)
        }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String): CommonTipPop {
        tvTitle.text = title
        return this
    }

    /**
     * 设置内容
     */
    fun setContent(content: String?): CommonTipPop {
        // A null content clears the text.
        tvContent.text = content
        return this
    }

    /**
     * 左侧按钮监听
     */
    fun leftBtnClick(leftStr: String, click: (BasePopupWindow) -> Unit): CommonTipPop {
        leftBtnOnClick = click
        tvLeftBtn.text = leftStr
        return this
    }

    /**
     * 右侧按钮监听
     */
    fun rightBtnClick(rightStr: String, click: (BasePopupWindow) -> Unit): CommonTipPop {
        rightBtnOnClick = click
        tvRightBtn.text = rightStr
        return this
    }

}
