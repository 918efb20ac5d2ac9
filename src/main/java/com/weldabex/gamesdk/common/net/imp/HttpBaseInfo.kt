/*
 * Supplies request settings from constructor values, while the header values are read from user,
 * device and app utilities on each call. Its builder hook installs a new NetCookieJarImpl, and
 * each netInterceptHandler call returns a new NetResponseInterceptImpl.
 */
package com.weldabex.gamesdk.common.net.imp

import com.weldabex.gamesdk.common.net.core.IHttpRequestBaseInfo
import com.weldabex.gamesdk.common.net.core.INetInterceptHandler
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.UserInfoUtil

import okhttp3.OkHttpClient

class HttpBaseInfo(
        override val isLogger: Boolean,
        override val netEnv: Int,
        override val appPlatform: String,
        override val channelCode: String
) : IHttpRequestBaseInfo {


    override fun headerCookie(): String = UserInfoUtil.userCookie()


    override fun headerDeviceIdentify(): String = AppUtil.getMacAddress()


    override fun headerAppPackageName(): String = AppContext.context.packageName

    override fun configOkHttpBuilder(): (OkHttpClient.Builder) -> Unit {
        return {
            it.cookieJar(NetCookieJarImpl())
        }
    }

    override fun netInterceptHandler(): INetInterceptHandler? = NetResponseInterceptImpl()

}
