/*
 * A FrameLayout whose content comes from inflating sdk_edit_input_layout into itself when
 * setUIType is called, so it shows nothing before that call.
 */
package com.weldabex.gamesdk.ui.view.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.weldabex.gamesdk.R

class InputEditLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setUIType(uiType: Int) {
        LayoutInflater.from(context).inflate(R.layout.sdk_edit_input_layout, this)
    }
}
