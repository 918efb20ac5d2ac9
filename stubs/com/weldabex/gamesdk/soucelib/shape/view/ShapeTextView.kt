// Stand-in for the SDK's in-tree ShapeTextView (soucelib.shape), which the first commit does not hold.
// A TextView whose shapeDrawableBuilder builds its GradientDrawable background.
package com.weldabex.gamesdk.soucelib.shape.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class ShapeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    val shapeDrawableBuilder = ShapeDrawableBuilder(this)
}

/** Keeps what it was given between calls; intoBackground sets the view's background from it. */
class ShapeDrawableBuilder(private val view: View) {
    private var radius = 0
    private var solidColor = Color.TRANSPARENT
    private var strokeSize = 0
    private var strokeColor = Color.TRANSPARENT

    fun setRadius(radius: Int): ShapeDrawableBuilder = apply { this.radius = radius }

    fun setSolidColor(color: Int): ShapeDrawableBuilder = apply { solidColor = color }

    fun setStrokeSize(size: Int): ShapeDrawableBuilder = apply { strokeSize = size }

    fun setStrokeColor(color: Int): ShapeDrawableBuilder = apply { strokeColor = color }

    fun intoBackground() {
        view.background = GradientDrawable().apply {
            cornerRadius = radius.toFloat()
            setColor(solidColor)
            setStroke(strokeSize, strokeColor)
        }
    }
}
