/*
 * Static helpers read app and device facts, such as channel, version, target SDK, ABIs and model,
 * from PackageManager and Build. They also switch an activity window to grayscale and check
 * whether a payment app's URL scheme resolves. Helpers without a context parameter rely on
 * AppContext.context having been set.
 */
package com.weldabex.gamesdk.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.view.View
import kotlin.jvm.JvmStatic

object AppUtil {
    const val douYinChannel = "2208" // 抖音渠道号

    @JvmStatic
    fun getApkChannel(): String {
        // Falls back to "0" when no channel can be read.
        return ChannelReaderUtil.getChannel(AppContext.context) ?: "0"
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        val packageManager = context.getPackageManager()
        return try {
            val pi: PackageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)
            pi.versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        // Stays 0 if the package lookup fails.
        var versionCode = 0
        try {
            val pi: PackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            versionCode = pi.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    @JvmStatic
    fun getTargetSdk(context: Context): Int {
        // Reads the host app's own declared target, not the device's platform level.
        val appInfo: ApplicationInfo = context.applicationContext.applicationInfo
        return appInfo.targetSdkVersion
    }

    @JvmStatic
    fun changeSilentModel(isSilent: Boolean, activity: Activity) {
        // Saturation 0 drains all color, so the hardware layer drawn with this paint shows the
        // whole window in grayscale; 1 keeps colors as they are but leaves the layer in place.
        if (isSilent) {
            val paint = Paint() //灰白色
            val saturationMatrix = ColorMatrix()
            saturationMatrix.setSaturation(0f)
            paint.setColorFilter(ColorMatrixColorFilter(saturationMatrix))
            activity.window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        } else {
            val paint = Paint() //彩色
            val saturationMatrix = ColorMatrix()
            saturationMatrix.setSaturation(1f)
            paint.setColorFilter(ColorMatrixColorFilter(saturationMatrix))
            activity.window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
    }

    @JvmStatic
    fun getCpu(): String {
        val sb = StringBuilder()
        val cpus: Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Build.SUPPORTED_ABIS
            else arrayOf(Build.CPU_ABI, Build.CPU_ABI2)

        // Joins ABIs with commas, e.g. ["arm64-v8a", "armeabi-v7a"] becomes
        // "arm64-v8a,armeabi-v7a".
        for (cpu in cpus) {
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            sb.append(cpu)
        }
        return sb.toString()
    }
    @JvmStatic
    fun getSystemModel(): String {
        return Build.MODEL
    }
    @JvmStatic
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getMacAddress(): String {
        return DeviceUtils.getNewMac()
    }
    /**
     * Renames the getter on the JVM, because its default name getMacAddress would clash with the
     * function above.
     */
    @get:JvmName("macAddressOf")
    val macAddress: String get() = getMacAddress()

    fun checkWechatInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return intent.resolveActivity(AppContext.context.packageManager) != null
    }

    /**
     * True when any installed app can handle the alipays scheme link.
     */
    fun checkAliPayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return intent.resolveActivity(AppContext.context.packageManager) != null
    }
}
