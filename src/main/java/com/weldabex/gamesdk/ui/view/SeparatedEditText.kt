package com.weldabex.gamesdk.ui.view

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 分格验证码输入框：每个字符画在单独的方框里，光标始终在末尾；长按弹出粘贴
 */
class SeparatedEditText : AppCompatEditText {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        filters = arrayOf(InputFilter.LengthFilter(BOX_COUNT))
        // The boxes replace the underline background and the cursor.
        background = null
        isCursorVisible = false
        setOnLongClickListener {
            showPasteDialog()
            true
        }
    }

    private val density = resources.displayMetrics.density
    private val spacing = 8 * density
    private val corner = 4 * density
    private val rect = RectF()
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
    }
    private val codePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }

    /**
     * Draws only the boxes and the characters, not the text layout, hint or cursor of the
     * EditText. The box the next character goes into is drawn in the text colour while focused.
     */
    override fun onDraw(canvas: Canvas) {
        val content = text?.toString().orEmpty()
        val half = boxPaint.strokeWidth / 2
        val top = paddingTop + half
        val bottom = height - paddingBottom - half
        val boxWidth = (width - paddingLeft - paddingRight - spacing * (BOX_COUNT - 1)) / BOX_COUNT
        codePaint.textSize = textSize
        codePaint.color = currentTextColor
        val baseline = (top + bottom) / 2 - (codePaint.descent() + codePaint.ascent()) / 2
        for (i in 0 until BOX_COUNT) {
            val left = paddingLeft + i * (boxWidth + spacing)
            rect.set(left + half, top, left + boxWidth - half, bottom)
            boxPaint.color = (isFocused && i == content.length).matchValue(currentTextColor, currentHintTextColor)
            canvas.drawRoundRect(rect, corner, corner, boxPaint)
            if (i < content.length) {
                canvas.drawText(content, i, i + 1, rect.centerX(), baseline, codePaint)
            }
        }
    }

    /**
     * Keeps the cursor at the end, so characters are typed and deleted box by box.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val length = text?.length ?: return
        if (selStart != length || selEnd != length) {
            setSelection(length)
        }
    }

    /**
     * Pastes the first clipboard item, cut to the box count; a full code fires the text watchers
     * as typing would.
     */
    private fun showPasteDialog() {
        val pasteDialog = PasteDialog(context, this)
        pasteDialog.onPasteClick = {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip
            val pasted = if (clip != null && clip.itemCount > 0) clip.getItemAt(0).coerceToText(context) else null
            if (!pasted.isNullOrBlank()) {
                setText(pasted.toString().trim().take(BOX_COUNT))
            }
        }
        pasteDialog.show()
    }

    companion object {
        private const val BOX_COUNT = 4
    }
}

/**
 * Only true gives valueTrue, while false and null both give valueFalse.
 */
fun <T> Boolean?.matchValue(valueTrue: T, valueFalse: T): T {
    return when (this) {
        true -> valueTrue
        else -> valueFalse
    }
}
