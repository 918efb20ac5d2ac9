/*
 * Tells whether the device is Huawei by its manufacturer or brand, ignoring case.
 */
package com.weldabex.gamesdk.utils

import android.os.Build

object RomUtils {
    fun isHuawei(): Boolean =
        Build.MANUFACTURER.equals("huawei", true) || Build.BRAND.equals("huawei", true)
}
