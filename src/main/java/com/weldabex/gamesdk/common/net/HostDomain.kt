/*
 * Holds the concrete base URL behind each Domain key, one constant per key with an identical name.
 * The object is internal, so code outside the module reaches hosts only through the Domain keys.
 * Schemes mix http and https per constant, and most values end in a slash so relative paths can
 * follow. A change of scheme or host for a service is made here alone, and since these are
 * compile-time constants it takes effect only after a rebuild.
 */
package com.weldabex.gamesdk.common.net

/**
 * 域名提供处
 * 所有配置的域名定义在此处 Domain 变量引用域名 禁止设置域名值
 */
internal object HostDomain {


    /**
     * 一级域名
     */
    //用户级别应用接口
    const val BASE_URL_USER = "https://user.vendor.example/"

    //用户中心级别应用接口
    const val BASE_URL_USER_CENTER = "https://usercenter.vendor.example/"

    //公共接口
    const val BASE_URL_API = "https://api.vendor.example/"
    const val BASE_URL_PAPI = "https://papi.vendor.example/"

    //open平台
    const val BASE_URL_OPEN = "https://open.vendor.example/"

    //用户中心登录接口
    const val BASE_URL_PASSPORT = "https://passport.vendor.example/"

    //greendataManager
    const val BASE_URL_Y = "https://y.vendor.example/"

    //GO相关接口 - php
    const val BASE_URL_POST_WITH_GO = "https://post-client.vendor.example/"
    const val BASE_URL_POST = "https://post.vendor.example/"
    const val BASE_URL_GROUP = "https://group.vendor.example/"
    const val BASE_URL_WX_LYRICS = "https://wx.vendor.example/events/lyrics"
    const val BASE_URL_Y_API = "https://yapi.vendor.example/"
    const val BASE_URL_VOL_REPORT =  "https://vol-report.vendor.example/"
    /**
     * Uses plain http, unlike most of its neighbours in this group.
     */
    const val BASE_URL_APP_REPORT = "http://app-log-report.vendor.example/"

    const val BASE_URL_YLOCAL = "https://ylocal.vendor.example/"
    /**
     * Same host and scheme as BASE_URL_HTTPS_SDK_USER.
     */
    const val BASE_URL_SDK_USER = "https://sdk-user.vendor.example/"
    const val BASE_URL_PAY = "https://pay.vendor.example/"
    const val BASE_URL_REPORT = "http://log-report.vendor-two.example/"

    /**
     * 域名
     */
    const val BASE_URL_GAME_API = "http://game-api.vendor.example/"
    const val BASE_URL_GAME_INFO_LABEL = "http://gameinfo-label.vendor.example/"
    const val BASE_URL_IOS_ROOM_LIST = "https://papi.vendor-three.example/"
    //unity 接口
    const val BASE_URL_GAME_SERVER = "http://game-server.vendor.example/"

    const val BASE_URL_SAN_REN_HU_YU = "https://yapi.vendor-four.example/"


    const val BASE_URL_U = "https://u.vendor.example/"

    /**
     * 获取KEY相关接口
     */
    const val BASE_URL_DD_REPORT = "https://app-dd-report.vendor.example/"

    const val BASE_URL_MUSIC = "http://music.vendor.example/"

    const val BASE_URL_ADMIN = "http://admin.vendor.example/"

    /*
     * sts临时授权
     */
    const val BASE_URL_STS_SERVER = "https://sts-server.vendor.example/"

    const val BASE_URL_GAME_INFO = "http://gameinfo.vendor.example/"
    const val BASE_URL_PACK = "http://pack.vendor.example/"

    const val BASE_URL_HTTPS_WX = "https://wx.vendor.example/"
    /**
     * Login and registration go over https, as BASE_URL_SDK_USER does.
     */
    const val BASE_URL_HTTPS_SDK_USER = "https://sdk-user.vendor.example/"
    const val BASE_URL_HTTPS_STATIC = "http://static.vendor.example/"

    const val BASE_URL_ACTIVITY = "https://activity.vendor.example/"
    const val BASE_URL_ACTIVITY_API = "https://activity-api.vendor.example/"
    const val BASE_URL_GO_MATCH_SPACE_KILLER = "https://match-spacekiller.vendor.example/"
    const val BASE_URL_GO_CENTER_SPACE_KILLER = "https://center-spacekiller.vendor.example/"
    //狼人杀
    const val BASE_URL_CENTER_WEREWOLVES2 = "http://center-werewolves2.vendor.example/"

    const val BASE_URL_TU_WAN_API = "https://api2.vendor.example/"

    //接口测试平台地址
    const val BASE_URL_YAPI_REPORT = "https://yapi-report.vendor.example"



    const val BASE_URL_DD_GROUP = "http://dd-group.vendor.example/"

    /**
     * A payment host kept separate from BASE_URL_PAY, on a different domain.
     */
    const val BASE_URL_PAY_DDKH = "http://pay.vendor-five.example/"


}
