/*
 * Gives the device UDID from DeviceUtils, using the application context.
 */
package com.weldabex.gamesdk.utils

object ReportUtils {
    fun getUDID(): String = DeviceUtils.getUDID(AppContext.context)
}
