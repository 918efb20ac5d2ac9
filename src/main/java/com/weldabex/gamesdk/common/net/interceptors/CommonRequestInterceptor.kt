/*
 * Adds cookie, device identifier, platform, channel code and phone model headers to every request
 * that passes through this OkHttp interceptor, then passes the rebuilt request on down the chain.
 * The values are read from the injected info object on each call, so changes there show up in
 * later requests.
 */
package com.weldabex.gamesdk.common.net.interceptors

import com.weldabex.gamesdk.common.net.core.IHttpRequestBaseInfo
import com.weldabex.gamesdk.utils.SystemUtil

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * <pre>
 *     desc   : 公共请求头拦截器, 为每个请求添加 Cookie、设备标识、平台、渠道码与手机型号
 * </pre>
 */
class CommonRequestInterceptor(private val requiredInfo: IHttpRequestBaseInfo) :
        Interceptor {

    /**
     * headers
     */
    companion object {
        // Headers
        private const val HEAD_COOKIE = "Cookie"
        private const val HEAD_PLATFORM = "platform"
        private const val U_MEN_CODE = "umengcode"
        private const val MAC_ADDRESS = "newclientmac"
        private const val PHONE_MODEL = "phonemodel" // 手机型号
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends rather than replaces, so a header the caller already set is sent
        // twice.
        val builder = request.newBuilder()
        // 先填设备与用户信息
        builder.addHeader(HEAD_COOKIE, requiredInfo.headerCookie(  ))
        builder.addHeader(MAC_ADDRESS, requiredInfo.headerDeviceIdentify(  ))
        builder.addHeader(HEAD_PLATFORM, requiredInfo.appPlatform)
        builder.addHeader(U_MEN_CODE, requiredInfo.channelCode)
        builder.addHeader(PHONE_MODEL, SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel())
        return chain.proceed(builder.build())
    }

}
