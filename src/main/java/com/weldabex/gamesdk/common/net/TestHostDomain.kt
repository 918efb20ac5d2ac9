package com.weldabex.gamesdk.common.net

/**
 * @Description:测试环境所有域名
 */
internal object TestHostDomain {

    /**
     * activity服务
     */
    const val BASE_URL_ACTIVITY = "https://activity-test.gamehub.example/"

    /**
     * activity api服务
     */
    const val BASE_URL_ACTIVITY_API = "https://activity-api-test.gamehub.example/"

    /**
     * admin
     */
    const val BASE_URL_ADMIN = "http://admin-hub.gamehub.example/"

    /**
     * api服务
     */
    const val BASE_URL_API = "https://api-test.gamehub.example/"

    /**
     * App日志上报服务
     */
    const val BASE_URL_APP_REPORT = "http://app-log-report.gamehub.example/"

    /**
     * 狼人杀匹配中心
     */
    const val BASE_URL_CENTER_WEREWOLVES2 = "http://center-werewolves2-test.gamehub.example/"

    /**
     * DD群
     */
    const val BASE_URL_DD_GROUP = "http://dd-group-test.gamehub.example/"

    /**
     * DD上报
     */
    const val BASE_URL_DD_REPORT = "https://app-dd-report.gamehub.example/"

    /**
     * 玩客API
     */
    const val BASE_URL_GAME_API = "http://wk-api-test.gamehub.example/"

    /**
     * 游戏信息接口
     */
    const val BASE_URL_GAME_INFO = "http://gameinfo-test.gamehub.example/"

    /**
     * 游戏标签信息
     */
    const val BASE_URL_GAME_INFO_LABEL = "http://gameinfo-label.gamehub.example/"

    /**
     * 游戏参数下发
     */
    const val BASE_URL_GAME_SERVER = "http://game-server-test.gamehub.example/"

    /**
     * GO匹配中心地址
     */
    const val BASE_URL_GO_CENTER_SPACE_KILLER = "https://center-spacekiller-test.gamehub.example/"

    /**
     * GO匹配集群分发中心[萌新和反馈问题通道]
     */
    const val BASE_URL_GO_MATCH_SPACE_KILLER = "https://match-spacekiller-test.gamehub.example/"

    /**
     * 群服务
     */
    const val BASE_URL_GROUP = "https://group-test.gamehub.example/"

    /**
     * 登陆注册(http)
     */
    const val BASE_URL_HTTPS_SDK_USER = "http://sdk-user.gamehub.example/"

    /**
     * UR静态资源，主要用于H5
     */
    const val BASE_URL_HTTPS_STATIC =
        "http://static.gamehub.example/"

    /**
     * wx web服务
     */
    const val BASE_URL_HTTPS_WX = "https://wx.gamehub.example/"

    /**
     * iOS房间列表专用地址
     */
    const val BASE_URL_IOS_ROOM_LIST = "https://papi-test.roomlist.example/"

    /**
     * 音乐服务
     */
    const val BASE_URL_MUSIC = "http://music-test.gamehub.example/"

    /**
     * 开放平台服务
     */
    const val BASE_URL_OPEN = "https://open.gamehub.example/"

    /**
     * 游戏包管理
     */
    const val BASE_URL_PACK = "http://pack-test.gamehub.example/"

    /**
     * papi服务
     */
    const val BASE_URL_PAPI = "https://papi-test.gamehub.example/"

    /**
     * 旧数据接口(登录注册相关)
     */
    const val BASE_URL_PASSPORT = "https://passport-test.gamehub.example/"

    /**
     * H5 充值地址
     */
    const val BASE_URL_PAY = "https://pay-test.gamehub.example/"

    /**
     * DD充值接口
     */
    const val BASE_URL_PAY_DDKH = "http://pay.paysite.example/"

	/**
     * 动态
     */
    const val BASE_URL_POST = "https://post-test.gamehub.example/"

    /**
     * 动态 server_GO
     */
    const val BASE_URL_POST_WITH_GO = "http://post-client-test.gamehub.example/"

    /**
     * 云玩家接口
     */
    const val BASE_URL_SAN_REN_HU_YU = "https://yapi.cloudplay.example/"

    /**
     * 新版登陆注册
     */
    const val BASE_URL_SDK_USER = "https://sdk-user.gamehub.example/"

    /**
     * oss_sts,发放oss权限的jwt服务
     */
    const val BASE_URL_STS_SERVER = "https://sts-server-test.gamehub.example/"

    /**
     * 提供给第三方的接口
     */
    const val BASE_URL_TU_WAN_API = "https://hubapi.gamehub.example/"

    /**
     * u 接口域名
     */
    const val BASE_URL_U = "https://u-test.gamehub.example/"

    /**
     * 用户相关接口
     */
    const val BASE_URL_USER = "https://user-test.gamehub.example/"

    /**
     * user center使用新的后台
     */
    const val BASE_URL_USER_CENTER = "https://usercenter-test.gamehub.example/"

    /**
     * 志愿者上报服务
     */
    const val BASE_URL_VOL_REPORT = "https://vol-report-test.gamehub.example/"

    /**
     * web歌词页地址
     */
    const val BASE_URL_WX_LYRICS = "https://wx.gamehub.example/events/lyrics"

    /**
     * Y接口服务
     */
    const val BASE_URL_Y = "https://y-test.gamehub.example/"

    /**
     * y-api接口
     */
    const val BASE_URL_Y_API = "https://yapi-test.gamehub.example"

    /**
     * 本地服务
     */
    const val BASE_URL_YLOCAL = "https://ylocal-test.gamehub.example/"

    /**
     * yapi-report 地址
     */
    const val BASE_URL_YAPI_REPORT = "https://yapi-report-test.gamehub.example"

    /**
     * 日志上报地址
     */
    const val BASE_URL_REPORT = "http://log-report-site.logsite.example/"
}
