/*
 * Small borderless dialog that places itself under part of an anchor view. On each start it places
 * its window at the anchor's left edge, 65% of the way down the anchor, with a transparent
 * background and light dimming. Tapping its text item runs onPasteClick and then closes the
 * dialog.
 */
package com.weldabex.gamesdk.ui.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.weldabex.gamesdk.R

/**
 * 显示在指定View下方的粘贴Dialog
 */
class PasteDialog(context: Context, private val view: View) : Dialog(context) {

    /**
     * Set by the caller before showing the dialog; if it is null, a tap only dismisses.
     */
    var onPasteClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_log_dialog_paste)
    }

    override fun onStart() {
        super.onStart()
        val location = IntArray(2)
        view.getLocationInWindow(location)
        window?.apply {
            setDimAmount(0.2f)
            val layoutParams = attributes
            layoutParams.x = location[0]
            // The anchor's in-window y plus 65% of its height, truncated. For example, an anchor
            // at y 300 with height 100 gives 365.
            layoutParams.y = (view.height * 0.65).toInt() + location[1]
            attributes = layoutParams
            setGravity(Gravity.TOP or Gravity.START)
            val decorView = decorView
            decorView.setBackgroundColor(ContextCompat.getColor(decorView.context, android.R.color.transparent))
            decorView.setPadding(0, 0, 0, 0)
        }
        // Rebinds the listener each time the dialog starts. The `!!` throws if the layout has no
        // R.id.text.
        findViewById<TextView>(R.id.text)!!.setOnClickListener {
            onPasteClick?.invoke()
            dismiss()
        }
    }
}
