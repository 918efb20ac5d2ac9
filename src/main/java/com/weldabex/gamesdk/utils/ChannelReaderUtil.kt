package com.weldabex.gamesdk.utils

import android.content.Context
import android.content.pm.PackageManager

object ChannelReaderUtil {
    /**
     * The channel the app carries in its manifest meta-data "UMENG_CHANNEL", or null when it
     * carries none.
     */
    fun getChannel(context: Context): String? {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            appInfo.metaData?.get("UMENG_CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
