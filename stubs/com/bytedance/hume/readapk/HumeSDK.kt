// Stand-in for ByteDance Hume (com.bytedance.hume.readapk.HumeSDK), which no registry serves. The real one
// reads the channel written into the APK; this one reads the app's manifest meta-data "UMENG_CHANNEL" (the key the SDK's ChannelReaderUtil reads), or null.
package com.bytedance.hume.readapk

import android.content.Context
import android.content.pm.PackageManager

object HumeSDK {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getChannel(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
