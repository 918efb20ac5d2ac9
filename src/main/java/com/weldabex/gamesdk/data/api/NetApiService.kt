/*
 * Declares the SDK's HTTP endpoints as a Retrofit interface: login and phone binding, SMS codes,
 * slider and channel ids, real-name and face verification, minor settings, payments and event
 * reports. Every method sets a Domain-Name header naming a base-URL key (BASE_URL_USER,
 * BASE_URL_OPEN, BASE_URL_PASSPORT, BASE_URL_Y_API, BASE_URL_PAY or BASE_URL_PAPI) instead of a
 * host. Callers get an implementation from the companion's create(), which hands the interface to
 * NetManager. Suspending methods return an HttpResult wrapper. The face-verification methods
 * instead return RxJava Observables, which send nothing until subscribed. @CookieJar appears on
 * exactly the BASE_URL_USER and BASE_URL_OPEN methods.
 */
package com.weldabex.gamesdk.data.api

import com.weldabex.gamesdk.common.net.NetManager
import com.weldabex.gamesdk.common.net.anno.CookieJar
import com.weldabex.gamesdk.common.net.core.BaseResp
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.common.net.core.RespNoData
import com.weldabex.gamesdk.data.AccountRetrievalResp
import com.weldabex.gamesdk.data.ChannelTgId
import com.weldabex.gamesdk.data.FindAccountTokenResp
import com.weldabex.gamesdk.data.GetSmsCodeResp
import com.weldabex.gamesdk.data.LoginResp
import com.weldabex.gamesdk.data.SliderResp
import com.weldabex.gamesdk.data.UserInfoOfQiYu
import com.weldabex.gamesdk.utils.faceverify.AliCertifyInitBean
import com.weldabex.gamesdk.utils.faceverify.FaceRiskCertifyInitBean
import com.weldabex.gamesdk.utils.pay.WeChatPayData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface NetApiService {

    /**
     * 根据domain-name切换域名
     * 新版登录
     */

    /**
     * 升级新账号系统
     * 使用一键登录
     */
    @CookieJar
    @Headers("Domain-Name: BASE_URL_USER")
    @POST("/api/method/flashlogin")
    @FormUrlEncoded
    suspend fun oneLoginServer(
        @Field("token") token: String,
        @Query("data") data: String?,
        @Query("platform") platform: String
    ): HttpResult<LoginResp>

    /**
     * 升级新账号系统
     * 绑定一键登录
     */
    @CookieJar
    @Headers(
        "Domain-Name: BASE_URL_USER",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    /**
     * Unlike the oneLoginServer path, this path has no leading slash, so Retrofit appends it to
     * the base URL's path instead of resolving it from the host root. token travels in the form
     * body, while data and platform go into the query string after format=json.
     */
    @POST("api/method/flashbind?format=json")
    @FormUrlEncoded
    suspend fun oneLoginBind(
        @Field("token") token: String,
        @Query("data") data: String?,
        @Query("platform") platform: String
    ): HttpResult<LoginResp>

    /**
     * 升级新账号系统
     * 未登录绑定新手机号
     */
    @CookieJar
    @Headers(
        "Domain-Name: BASE_URL_USER",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    /**
     * Unlike editMobile, this returns BaseResp<RespNoData>, so the caller gets only a success
     * status and no login data. data is the only field, so passing null sends an empty form body.
     */
    @POST("api/method/resetmobile?format=json")
    @FormUrlEncoded
    suspend fun unLoginBindNewPhoneNumber(
        @Field("data") data: String?
    ): HttpResult<BaseResp<RespNoData>>

    /**
     * 升级新账号系统
     * 换绑定手机号
     */
    @CookieJar
    @Headers(
        "Domain-Name: BASE_URL_USER",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    /**
     * Same form shape as unLoginBindNewPhoneNumber, with a single data field, but the reply is
     * parsed as LoginResp.
     */
    @POST("api/method/editmobile?format=json")
    @FormUrlEncoded
    suspend fun editMobile(
        @Field("data") data: String?
    ): HttpResult<LoginResp>

    /**
     * 新账号，手机号登录
     */
    @CookieJar
    @Headers(
        "Domain-Name: BASE_URL_USER",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    /**
     * tgid is sent as a request header, not as a form field. When it is null, Retrofit drops the
     * header and the request goes out with data alone.
     */
    @POST("api/method/smslogin?format=json")
    @FormUrlEncoded
    suspend fun smsLogin(
        @Field("data") data: String?, @Header("tgid") tgid: String?
    ): HttpResult<LoginResp>

    /**
     * 一键登录手机号校验
     */
    @CookieJar
    @Headers(
        "Domain-Name: BASE_URL_USER",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    /**
     * Uses the same headers and single data field as smsLogin but has no tgid header, and parses
     * the reply as LoginResp.
     */
    @POST("api/method/smsverify?format=json")
    @FormUrlEncoded
    suspend fun smsverify(
        @Field("data") data: String?
    ): HttpResult<LoginResp>

    /**
     * 新账号，友盟登录
     */
    @CookieJar
    @Headers(
        "Domain-Name: BASE_URL_OPEN",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    /**
     * The only BASE_URL_OPEN call. Each profile value is a separate form field: openid, token,
     * name, iconurl and appname may be null and are then omitted, while unionid and env are
     * non-null and always sent. env is written as its decimal text, so 1 becomes env=1.
     */
    @POST("api/umeng/callback.ashx?format=json")
    @FormUrlEncoded
    suspend fun uMenLogin(
        @Field("openid") openid: String?,
        @Field("token") token: String?,
        @Field("name") name: String?,
        @Field("iconurl") iconurl: String?,
        @Field("appname") appname: String?,
        @Field("unionid") unionid: String,
        @Field("env") env: Int,
        @Header("tgid") tgid: String?
    ): HttpResult<LoginResp>

    /**
     * 新账号，获取图形id
     */
    @CookieJar
    @Headers("Domain-Name: BASE_URL_USER")
    @GET("api/getSlider.ashx")
    suspend fun getSlider(): HttpResult<SliderResp>

    /**
     * 新账号，获取smsCaptchaId
     */
    @CookieJar
    @Headers("Domain-Name: BASE_URL_USER")
    @GET("api/sendTGID.ashx")
    suspend fun getTgId(): HttpResult<Any>

    /**
     * 新账号，geeSms
     */
    @CookieJar
    @Headers(
        "Domain-Name: BASE_URL_USER",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    @POST("api/requestCode.ashx?format=json")
    @FormUrlEncoded
    suspend fun geeTestGetSmsCode(
        @Field("data") data: String?
    ): HttpResult<BaseResp<RespNoData>>

    /**
     * 获取手机验证码
     */
    @Headers(
        "Domain-Name: BASE_URL_PASSPORT",
        "Content-Type:application/x-www-form-urlencoded",
        "Referer: https://y.vendor.example"
    )
    @POST("Auth/requestCode?format=json")
    @FormUrlEncoded
    suspend fun requestCode(
        @Field("data") data: String?
    ): HttpResult<GetSmsCodeResp>

    /**
     * 添加未成年
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("User/setYouth?format=json")
    suspend fun setYouth(
        @Query("open") open: Int,
        @Query("pwd") pwd: String
    ): HttpResult<BaseResp<RespNoData>>

    /**
     * 实名认证结果回调
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Alipay/accountRetrievalCallback?format=json")
    suspend fun checkUserAliCertify(
        @Query("certify_id") certify_id: String,
        @Query("uid") uid: String
    ): HttpResult<BaseResp<FindAccountTokenResp>>

    /**
     * 用户实名认证
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Alipay/accountRetrieval?format=json")
    suspend fun userIdCardVerify(
        @Query("mac") mac: String,
        @Query("biz_code") bizCode: String,
        @Query("cert_name") certName: String,
        @Query("cert_no") certNo: String,
        @Query("return_url") returnUrl: String
    ): HttpResult<BaseResp<AccountRetrievalResp>>

    /**
     * 查询用户是否被封号
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("qykefu/userinfo?format=json")
    suspend fun userBanned(
        @Query("token") token: String
    ): HttpResult<BaseResp<UserInfoOfQiYu>>

    /**
     * 上报渠道信息
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Report/channel?format=json")
    suspend fun channelTgId(
        @Query("cid") cid: String,
        @Query("uuid") uuid: String,
        @Query("sub_channel") sub_channel: String
    ): HttpResult<BaseResp<ChannelTgId>>

    /**
     * 钻石充值
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Diamond/recharge?format=json")
    suspend fun ddCoinPay(
        @Query("money") money: Int): HttpResult<BaseResp<RespNoData>>

    /**
     * 阿里支付 服务端签名
     */
    @Headers("Domain-Name: BASE_URL_PAY")
    @GET("aliapppay/pay/?format=json")
    suspend fun aliPay(
        @Query("aid") aid: Int?,
        @Query("typeid") type: Int,
        @Query("extends") extends: String
    ): HttpResult<BaseResp<String>>

    /**
     * 微信支付 服务端签名
     */
    @Headers("Domain-Name: BASE_URL_PAY")
    @GET("wxpay/pay/?format=json")
    suspend fun wechatPay(
        @Query("aid") aid: Int?,
        @Query("typeid") type: Int,
        @Query("extends") extends: String
    ): HttpResult<BaseResp<WeChatPayData>>

    /**
     * 腾讯OSS刷脸认证配置信息
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Face/riskCertifyInit?format=json")
    fun faceRiskCertifyInit(): Observable<FaceRiskCertifyInitBean>

    /**
     * 阿里腾讯OSS刷脸认证发起
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Face/riskCertifyInit?format=json")
    fun faceRiskCertifyInitByName(
        @Query("name") name: String,
        @Query("idCard") idCard: String
    ): Observable<FaceRiskCertifyInitBean>

    /**
     * 腾讯OSS刷脸认证回调
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Face/riskCertifyCallback?format=json")
    fun tencentRiskCertifyCallback(
        @Query("orderNo") orderNo: String,
        @Query("global") global: Int,    // 0 单页面版本、 1 全局版本
        @Query("riskErrorNo") riskErrorNo: String,
        @Query("riskErrorMsg") riskErrorMsg: String
    ): Observable<BaseResp<RespNoData>>

    /**
     * 阿里OSS刷脸认证配置信息
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Alipay/riskCertifyInit?format=json")
    fun aliRiskCertifyInit(
        @Query("bizcode") bizcode: String,
        @Query("returnurl") returnurl: String // h5认证完成返回
    ): Observable<AliCertifyInitBean>

    /**
     * 阿里OSS刷脸认证回调更新数据
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Alipay/riskCertifyCallback?format=json")
    fun aliRiskCertifyCallback(
        @Query("certifyid") certifyid: String,  // OSS刷脸认证流水号
        @Query("global") global: Int    // 0 单页面版本、 1 全局版本
    ): Observable<BaseResp<RespNoData>>

    /**
     * 提交实名认证信息
     */
    @Headers("Domain-Name: BASE_URL_PAPI")
    @GET("Card/set?format=json")
    suspend fun goUserVerify(
        @Query("name") name: String,        // 姓名
        @Query("idcard") idcard: String     // 身份证号
    ): HttpResult<BaseResp<RespNoData>>

    /**
     * 上报抖音注册事件
     */
    @Headers("Domain-Name: BASE_URL_Y_API")
    @GET("Api/toutiaoGame?format=json")
    suspend fun reportDouYinRegisterEvent(
        @Query("android_id") androidId: String,
        @Query("package_name") packageName: String,
        @Query("oaid") oAId: String,
        @Query("apiver") apiver: Int
    ): HttpResult<BaseResp<RespNoData>>

    /**
     * Puts a factory on the interface itself, callable as NetApiService.create().
     */
    companion object {
        fun create(): NetApiService {
            // Each call passes this interface's class to NetManager.create and returns whatever
            // implementation NetManager produces.
            return NetManager.create(NetApiService::class.java)
        }
    }

}
