/*
 * Image view that works as a checkbox. It reads a checked and an unchecked drawable from the
 * ImgCheckBox styleable attributes and starts out showing the unchecked one. Each click flips
 * isChecked, and its setter swaps the shown drawable.
 */
package com.weldabex.gamesdk.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.weldabex.gamesdk.R

/**
 * 图片画框的checkBox
 */
class ImgCheckBox : AppCompatImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * Property initializers run before this body, so the two drawables assigned here are not reset
     * to null by their declarations.
     */
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ImgCheckBox)
        checkImgSrc = typedArray.getDrawable(R.styleable.ImgCheckBox_checkImgSrc)
        unCheckImgSrc = typedArray.getDrawable(R.styleable.ImgCheckBox_unCheckImgSrc)
        typedArray.recycle()
        unCheckImgSrc?.let { setImageDrawable(it) }
        setOnClickListener { isChecked = !isChecked }
    }

    /**
     * Setting the value from code also redraws the image, the same as a click does.
     */
    var isChecked: Boolean = false
        set(value) {
            field = value
            updateImage()
        }

    private var checkImgSrc: Drawable? = null
    private var unCheckImgSrc: Drawable? = null

    /**
     * A missing drawable for the new state leaves the previous image on screen.
     */
    private fun updateImage() {
        if (isChecked) {
            checkImgSrc?.let { setImageDrawable(it) }
        } else {
            unCheckImgSrc?.let { setImageDrawable(it) }
        }
    }

}
