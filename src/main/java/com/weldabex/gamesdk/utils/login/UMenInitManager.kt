/*
 * Static setup helpers for the Umeng SDKs. preInit and init configure the common SDK with an app
 * key and channel, and init also turns on automatic page tracking. The two config methods register
 * QQ Zone or WeChat keys along with a file provider authority built from the package name.
 */
package com.weldabex.gamesdk.utils.login

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

object UMenInitManager {

    /**
     * 初始化友盟sdk
     * */
    fun init(context: Context, uMenAppKey: String?, channel: String?) {
        UMConfigure.init(
                context,
                uMenAppKey,
                channel,
                UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        //设置所有Activity自动加上页面统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

    }


    /**
     * 预初始化友盟sdk
     * */
    fun preInit(context: Context, uMenAppKey: String, channel: String) {
        UMConfigure.preInit(
                context,
                uMenAppKey,
                channel
        )
    }


    /**
     * 设置QQ Zone
     * */
    fun configQQZone(
            appKey: String,
            secret: String,
            packageName: String
    ) {
        PlatformConfig.setQQZone(appKey, secret)
        // The authority is the package name plus ".fileprovider"; for example, "com.example.game"
        // gives "com.example.game.fileprovider".
        PlatformConfig.setQQFileProvider("$packageName.fileprovider")
    }

    /**
     * 配置微信
     * */
    fun configWeChat(appKey: String, secret: String, packageName: String) {
        PlatformConfig.setWeixin(appKey, secret)
        PlatformConfig.setWXFileProvider("$packageName.fileprovider")
    }

}
