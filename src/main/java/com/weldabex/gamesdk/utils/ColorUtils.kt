/*
 * Turns a color string into an ARGB int, using the default, white unless given, when the input is
 * null, empty or rejected by Color.parseColor.
 */
package com.weldabex.gamesdk.utils

import android.graphics.Color
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ColorUtils {
    @JvmOverloads
    @JvmStatic
    fun parseColor(color: String?, defaultColor: String? ="#FFFFFF"): Int {
        if (color.isNullOrEmpty()){
            return Color.parseColor(defaultColor)
        }
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Color.parseColor(defaultColor)
        }
    }
}
