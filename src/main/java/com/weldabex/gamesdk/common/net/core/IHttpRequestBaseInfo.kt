package com.weldabex.gamesdk.common.net.core

import okhttp3.OkHttpClient

/**
 * 请求基类 设置
 */
interface IHttpRequestBaseInfo {
    //是否开启底层框架日志
    val isLogger: Boolean

    //当前网络环境
    val netEnv: Int

    // 平台
    val appPlatform: String

    //渠道号
    val channelCode: String

    //header 用户Cookie
    fun headerCookie(): String

    //header 设备唯一标识
    fun headerDeviceIdentify(): String

    //header 包名packageName名称
    fun headerAppPackageName(): String

    //配置okhttp自己特别的东西
    fun configOkHttpBuilder(): (OkHttpClient.Builder) -> Unit


    /**
     * 网络拦截处理器
     */
    fun netInterceptHandler(): INetInterceptHandler? = null

}
