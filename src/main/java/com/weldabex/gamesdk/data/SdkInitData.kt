package com.weldabex.gamesdk.data

/**
 * 初始化参数
 */
class SdkInitData(
    val isSdkTest: Boolean = false,
    val subType: Int = -1,
    val appName: String = "",
    val packageName: String = "",
    val isLogger: Boolean = false,
    val appPlatform: String = "",
    val netEnv: Int = 0,
    val appChannel: String = "",
    val cookieValue: String = "",
    val shanYanAppKey: String = "", //闪验的appkey
    val umsocialKey: String = "", //友盟社会化组件的key
    val qqAppId: String = "", //qq的appId
    val qqAppSecret: String = "", //qq的appSecret
    val wechatAppId: String = "", //微信的appId
    val wechatAppSecret: String = "", //微信的appSecret
    val userProtocolUrl: String = "", //用户协议链接
    val privacyProtocolUrl: String = "",//隐私协议链接
    val youthProtocolUrl:String = "",
    val douYinAppConvertAppId: String = ""
)
