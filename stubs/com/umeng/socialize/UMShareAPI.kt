// Stand-in for Umeng share's entry point (com.umeng.socialize.UMShareAPI), which no registry serves.
// No WeChat or QQ sign-in is made: isInstall asks the PackageManager for the platform's app, and
// getPlatformInfo answers with a user record for this device whose openid is kept in the app's
// preferences (one per platform app), or with onError when the app is missing.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA
import java.util.UUID

class UMShareAPI private constructor() {

    private var shareConfig: UMShareConfig? = null

    fun isInstall(activity: Activity, platform: SHARE_MEDIA): Boolean = try {
        activity.packageManager.getPackageInfo(appPackage(platform), 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun setShareConfig(config: UMShareConfig) {
        shareConfig = config
    }

    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onStart(platform)
            if (!isInstall(activity, platform)) {
                listener.onError(platform, ACTION_GET_PROFILE, IllegalStateException("$platform app is not installed"))
                return@post
            }
            val prefs = activity.getSharedPreferences("umeng_socialize_stand_in", Context.MODE_PRIVATE)
            val key = "openid_" + appPackage(platform)
            val openid = prefs.getString(key, null)
                ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString(key, it).apply() }
            val name = (if (platform == SHARE_MEDIA.QQ) "QQ用户" else "微信用户") + openid.takeLast(4)
            listener.onComplete(platform, ACTION_GET_PROFILE, mutableMapOf(
                "openid" to openid,
                "uid" to openid,
                "unionid" to openid,
                "accessToken" to UUID.randomUUID().toString(),
                "name" to name,
                "iconurl" to "",
                "gender" to ""
            ))
        }
    }

    fun deleteOauth(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener?) {
        Handler(Looper.getMainLooper()).post { listener?.onComplete(platform, ACTION_DELETE, null) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun appPackage(platform: SHARE_MEDIA): String = when (platform) {
        SHARE_MEDIA.QQ -> "com.tencent.mobileqq"
        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> "com.tencent.mm"
    }

    companion object {
        private const val ACTION_DELETE = 1
        private const val ACTION_GET_PROFILE = 2

        /** Umeng's common library (UMConfigure) looks for this field to tell a current share SDK from an old one. */
        @JvmField val isZyb = true

        private var instance: UMShareAPI? = null

        @JvmStatic
        fun get(context: Context): UMShareAPI = instance ?: UMShareAPI().also { instance = it }
    }
}
