/*
 * Builds one shared OkHttp client and one Retrofit instance for the SDK, both created lazily on
 * first use from the info given to init. init must run first: it stores the request info and
 * intercept handler, then installs product domains when netEnv is 0 and test domains otherwise.
 * The client is wrapped by RetrofitUrlManager and carries CommonRequestInterceptor, plus body
 * logging when isLogger is set. Once built, neither instance changes, so a later init does not
 * alter them.
 */
package com.weldabex.gamesdk.common.net

import com.weldabex.gamesdk.common.net.convert.HttpResultCallAdapterFactory
import com.weldabex.gamesdk.common.net.convert.MyGsonConverterFactory
import com.weldabex.gamesdk.common.net.core.DomainManager
import com.weldabex.gamesdk.common.net.core.IHttpRequestBaseInfo
import com.weldabex.gamesdk.common.net.core.INetInterceptHandler
import com.weldabex.gamesdk.common.net.core.RetrofitAnnoInterceptor
import com.weldabex.gamesdk.common.net.interceptors.CommonRequestInterceptor
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络框架操作的门面，使用该类完成网络框架初始话和网络请求
 */
object NetManager {
    private var iNetworkRequiredInfo: IHttpRequestBaseInfo? = null

    private var iNetInterceptHandler: INetInterceptHandler? = null

    /**
     * Built on first access: iNetworkRequiredInfo!! throws if init has not run, and the same
     * default timeout applies to connect, write and read.
     */
    private val okhttpClient: OkHttpClient by lazy {
        val client = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(CommonRequestInterceptor(iNetworkRequiredInfo!!)))
        if (iNetworkRequiredInfo?.isLogger == true) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            // As a network interceptor it logs what goes on the wire, after application
            // interceptors such as CommonRequestInterceptor have changed the request.
            client.addNetworkInterceptor(logging)
        }
        client.build()
    }

    fun okhttpClient() : OkHttpClient{
        // Checks init before touching the lazy client, so a missing init gives a readable message
        // instead of a null assertion failure.
        if(iNetworkRequiredInfo == null) {
            throw IllegalArgumentException("you must call NetManager.init method initialized network request framework")
        }
        return okhttpClient
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(DEFAULT_BASEURL)
            .client(okhttpClient)
            .callFactory(RetrofitAnnoInterceptor(okhttpClient, iNetworkRequiredInfo!!.configOkHttpBuilder()))
            .addCallAdapterFactory(HttpResultCallAdapterFactory(iNetInterceptHandler))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MyGsonConverterFactory.create())
            .build()
    }

    /**
     * 初始化自定义网络框架配置
     */
    @Throws(IllegalAccessException::class)
    fun init(networkRequiredInfo: IHttpRequestBaseInfo? = null) {
        if(networkRequiredInfo == null) {
            throw IllegalArgumentException("you must init network")
        }
        iNetworkRequiredInfo = networkRequiredInfo
        iNetInterceptHandler = networkRequiredInfo.netInterceptHandler()

        if (networkRequiredInfo.netEnv == 0) {
            DomainManager.installProductDomain()
        } else {
            DomainManager.installTestDomain()
        }
    }



    /**
     * Goes straight to the lazy retrofit, so calling it before init fails with the null assertion
     * inside the builders.
     */
    fun <T> create(service: Class<T>): T = retrofit.create(service)

    /**
     * Seconds, as the TimeUnit on each timeout shows: 10 each for connect, write and read.
     */
    private const val DEFAULT_TIMEOUT = 10L

    private const val DEFAULT_BASEURL = "http://localhost/"
}
