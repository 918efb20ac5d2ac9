/*
 * Keeps at most one loading dialog for the whole SDK. show builds a dark rounded box with a
 * spinner and optional text in code, with no layout file, and cancelDialog dismisses and forgets
 * it. Because show calls cancelDialog first, a second show replaces the first instead of stacking.
 */
package com.weldabex.gamesdk.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 全局唯一的加载框：show时先关闭上一个，cancelDialog关闭当前的
 */
object LoadingDialog {

    private var dialog: Dialog? = null

    /**
     * An empty msg shows the spinner alone. A finishing activity gets no dialog, since its window
     * can no longer take one.
     */
    fun show(context: Context, msg: String?, cancelable: Boolean, listener: DialogInterface.OnCancelListener?) {
        // Runs before the finishing check, so a call for a finishing activity still closes the
        // previous dialog.
        cancelDialog()
        if (context is Activity && context.isFinishing) return
        val density = context.resources.displayMetrics.density
        // Sizes scale with density. At density 2.0 the padding is 40px and the corners are 16px,
        // and the text gets half the padding on top.
        val padding = (20 * density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#CC000000"))
                cornerRadius = 8 * density
            }
            addView(ProgressBar(context))
            if (!msg.isNullOrEmpty()) {
                addView(TextView(context).apply {
                    text = msg
                    setTextColor(Color.WHITE)
                    textSize = 14f
                    setPadding(0, padding / 2, 0, 0)
                })
            }
        }
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(content)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(cancelable)
            // Outside taps never cancel, even when cancelable is true.
            setCanceledOnTouchOutside(false)
            setOnCancelListener(listener)
            show()
        }
    }

    fun cancelDialog() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
        dialog = null
    }
}
