package com.weldabex.gamesdk.utils

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

/**
 * Resolves resources against the application context, so theme-dependent values follow the app
 * theme rather than an activity's. getResString and getResStringArray throw
 * Resources.NotFoundException for an unknown id.
 */
object ResUtil {

    @JvmStatic
    fun getColor(colorResId: Int): Int {
        return ContextCompat.getColor(AppContext.context, colorResId)
    }

    @JvmStatic
    fun getDrawable(idRes: Int): Drawable? = ContextCompat.getDrawable(AppContext.context, idRes)

    @JvmStatic
    fun getDimension(idRes: Int) = AppContext.context.resources.getDimension(idRes)

    @JvmStatic
    fun getResString(idRes: Int): String = AppContext.context.resources.getString(idRes)

    @JvmStatic
    fun getResStringArray(idRes: Int): Array<String> = AppContext.context.resources.getStringArray(idRes)

    @JvmStatic
    fun getResAnimator(idRes: Int): Animator = AnimatorInflater.loadAnimator(AppContext.context, idRes)

    @JvmStatic
    fun getResColorStateList(idRes: Int): ColorStateList? =
        ContextCompat.getColorStateList(AppContext.context, idRes)

    @JvmStatic
    fun getResFont(idRes: Int): Typeface? = ResourcesCompat.getFont(AppContext.context, idRes)


    /**
     * Uses the same rounding as DimensionUtil.dp2px: 16dp at density 2.0 → 32.5 → 32.
     */
    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        val scale = AppContext.context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dp2px(dpValue: Int): Int = dp2px(dpValue.toFloat())
}
