/*
 * Chained calls share one builder and one start marker. The TextView sees nothing until create(),
 * which also makes links clickable if a click span was set.
 */
package com.weldabex.gamesdk.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

/**
 * Builds styled text for a TextView: each append starts a segment, and the set* calls that follow
 * style that segment. create() puts the text on the TextView.
 */
class SpanUtil private constructor(private val textView: TextView) {
    private val builder = SpannableStringBuilder()
    /**
     * Start of the latest segment. After append("Read ") and then append("terms") it is 5, so the
     * next span covers 5..10.
     */
    private var segmentStart = 0
    private var hasClickSpan = false

    fun append(text: CharSequence): SpanUtil {
        segmentStart = builder.length
        builder.append(text)
        return this
    }

    /**
     * The newline is part of the segment, so styles set after it cover the line break too.
     */
    fun appendLine(text: CharSequence = ""): SpanUtil = append("$text\n")

    fun setForegroundColor(color: Int): SpanUtil = setSpan(ForegroundColorSpan(color))

    fun setBold(): SpanUtil = setSpan(StyleSpan(Typeface.BOLD))

    fun setClickSpan(color: Int, isUnderline: Boolean, clickListener: (View) -> Unit): SpanUtil {
        hasClickSpan = true
        return setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = clickListener(widget)

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = isUnderline
            }
        })
    }

    fun create() {
        textView.text = builder
        if (hasClickSpan) {
            // Without LinkMovementMethod, the ClickableSpan gets no clicks.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setSpan(span: Any): SpanUtil {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from picking up this span.
        builder.setSpan(span, segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        fun with(textView: TextView) = SpanUtil(textView)
    }
}
