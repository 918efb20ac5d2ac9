package com.weldabex.gamesdk.utils

import android.app.Activity
import android.os.Build

object SysInfoUtil {
    /**
     * True when the activity's window has a display cutout (notch); false without an activity or
     * before API 28.
     */
    fun isBangsBounds(activity: Activity?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        return activity?.window?.decorView?.rootWindowInsets?.displayCutout != null
    }
}
