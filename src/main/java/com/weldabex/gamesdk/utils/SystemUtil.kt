/*
 * Reports the device model, the Android release string and the brand from Build.
 */
package com.weldabex.gamesdk.utils

import android.os.Build

object SystemUtil {
    fun getSystemModel(): String = Build.MODEL

    fun getSystemVersion(): String = Build.VERSION.RELEASE

    fun getDeviceBrand(): String = Build.BRAND
}
