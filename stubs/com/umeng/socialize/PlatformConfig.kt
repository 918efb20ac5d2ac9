// Stand-in for Umeng share's platform keys (com.umeng.socialize.PlatformConfig), which no registry serves.
// Keeps what it is given.
package com.umeng.socialize

object PlatformConfig {
    private var weixin: Pair<String, String>? = null
    private var wxFileProvider: String? = null
    private var qqZone: Pair<String, String>? = null
    private var qqFileProvider: String? = null

    @JvmStatic
    fun setWeixin(appId: String, secret: String) {
        weixin = appId to secret
    }

    @JvmStatic
    fun setWXFileProvider(authority: String) {
        wxFileProvider = authority
    }

    @JvmStatic
    fun setQQZone(appId: String, appKey: String) {
        qqZone = appId to appKey
    }

    @JvmStatic
    fun setQQFileProvider(authority: String) {
        qqFileProvider = authority
    }
}
