// Stand-in for Umeng share's share builder (com.umeng.socialize.ShareAction), which no registry serves.
// Nothing is sent to WeChat or QQ: share() reports onError when the platform's app is not installed,
// else onResult, after onStart, on the main thread.
package com.umeng.socialize

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {
    private var platform: SHARE_MEDIA? = null
    private var media: UMWeb? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA): ShareAction = apply { this.platform = platform }

    fun withMedia(media: UMWeb): ShareAction = apply { this.media = media }

    fun setCallback(listener: UMShareListener): ShareAction = apply { this.listener = listener }

    fun share() {
        val platform = platform
        Handler(Looper.getMainLooper()).post {
            if (platform == null) {
                listener?.onError(null, IllegalStateException("no platform set"))
                return@post
            }
            listener?.onStart(platform)
            if (UMShareAPI.get(activity).isInstall(activity, platform)) {
                listener?.onResult(platform)
            } else {
                listener?.onError(platform, IllegalStateException("$platform app is not installed"))
            }
        }
    }
}
