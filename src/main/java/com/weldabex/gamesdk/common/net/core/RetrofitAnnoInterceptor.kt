/*
 * Wraps a call factory so Retrofit service methods can change how their calls are built. For a
 * request tagged with Retrofit's Invocation, a CookieJar annotation on the method swaps in a
 * client rebuilt from the delegate with the supplied builder hook. A Timeout annotation sets the
 * whole-call timeout.
 */
package com.weldabex.gamesdk.common.net.core

import com.weldabex.gamesdk.common.net.anno.CookieJar
import com.weldabex.gamesdk.common.net.anno.Timeout

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Invocation

class RetrofitAnnoInterceptor(private val delegate: Call.Factory, private val configOkhttpBuilder: ((OkHttpClient.Builder) -> Unit)?) : Call.Factory {

    override fun newCall(request: Request): Call {
        var call = delegate.newCall(request)
        request.tag(Invocation::class.java)?.run {
            val method = method()
            method.getAnnotation(CookieJar::class.java)?.let {
                //设置独自的 特殊的请求
                if (delegate is OkHttpClient) {
                    val okHttpClient = delegate.run {
                        newBuilder().apply {
                            configOkhttpBuilder?.invoke(this)
                        }.build()
                    }
                    call = okHttpClient.newCall(request)
                }
            }
            // Set on the call that is returned, after the cookie client may have replaced it.
            method.getAnnotation(Timeout::class.java)?.let {
                call.timeout().timeout(it.value, it.unit)
            }
        }
        return call
    }

}
