/*
 * Converts between px, dp and sp using the application's display metrics, and reports screen and
 * bottom-bar heights. Each conversion adds 0.5 and then truncates, so positive results round half
 * up. Example: px2dp(100) at density 3 → 33.83 → 33.
 */
package com.weldabex.gamesdk.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

object DimensionUtil {
    @JvmStatic
    fun px2sp(pxValue: Float): Int {
        // Uses scaledDensity, which follows the user's font scale, whereas the dp functions use
        // density.
        val scale = AppContext.context.resources.displayMetrics.scaledDensity
        return (pxValue / scale + 0.5f).toInt()
    }

    @JvmStatic
    fun sp2px(spValue: Float): Int {
        val scale = AppContext.context.resources.displayMetrics.scaledDensity
        return (spValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun px2dp(pxValue: Float): Int {
        val scale = AppContext.context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        val scale = AppContext.context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun screenWidth() = AppContext.context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun screenHeight() = AppContext.context.resources.displayMetrics.heightPixels

    /**
     * getRealSize includes the system bars, while screenHeight reports
     * displayMetrics.heightPixels. Below KITKAT the code falls back to getSize.
     */
    @JvmStatic
    fun getRealScreenHeight(): Int {
        val wm = AppContext.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> display.getRealSize(point)
            else -> display.getSize(point)
        }
        return point.y
    }

    /**
     * Subtracts the usable height from the real height. Example: 2400 − 2256 gives 144. The result
     * is 0 when they are equal or below API 17.
     */
    fun getBottomBarHeight(): Int {
        var bottomHeight = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val wm = AppContext.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)
            val realSize = Point()
            display.getRealSize(realSize)
            bottomHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && size.y < realSize.y) {
                realSize.y - size.y
            } else {
                0
            }
        }
        return bottomHeight
    }

}
