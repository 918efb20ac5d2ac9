/*
 * Names the backend host groups as string keys: every constant's value is exactly its own name,
 * and each has a same-named URL constant in HostDomain. Code elsewhere refers to a host by its
 * key, while the addresses stay in HostDomain, which its header says must hold all domain values.
 * To add a host, add the key here and its URL there under the same name, as every existing pair
 * does.
 */
package com.weldabex.gamesdk.common.net

/**
 * Domain constants.
 */
object Domain {

    /**
     * 游戏动态配置 包含外部接口 和后台接口
     */
    const val BASE_URL_GAME_API = "BASE_URL_GAME_API"

    /**
     * serverUrl 获取的地址是动态的，需要单独 基础地址
     */
    const val BASE_URL_GAME_SERVER = "BASE_URL_GAME_SERVER"

    /**
     * 接口地址域名
     */
    const val BASE_URL_ACTIVITY_API = "BASE_URL_ACTIVITY_API"
    const val BASE_URL_GAME_INFO_LABEL = "BASE_URL_GAME_INFO_LABEL"

    //微世界测试
    const val BASE_URL_GO_MATCH_SPACE_KILLER = "BASE_URL_GO_MATCH_SPACE_KILLER"
    const val BASE_URL_GO_CENTER_SPACE_KILLER = "BASE_URL_GO_CENTER_SPACE_KILLER"
    const val BASE_URL_YAPI_REPORT = "BASE_URL_YAPI_REPORT"

    /**
     * 正式服的不同域名
     */
    const val BASE_URL_API = "BASE_URL_API"
    /**
     * Declared with the production keys, while its https twin sits with the test keys; in
     * HostDomain both resolve to the same URL.
     */
    const val BASE_URL_SDK_USER = "BASE_URL_SDK_USER"
    const val BASE_URL_POST_WITH_GO = "BASE_URL_POST_WITH_GO"
    const val BASE_URL_USER = "BASE_URL_USER"
    const val BASE_URL_POST = "BASE_URL_POST"
    const val BASE_URL_Y_API = "BASE_URL_Y_API"
    const val BASE_URL_VOL_REPORT = "BASE_URL_VOL_REPORT"


    /**
     * 外部接口
     */
    const val BASE_URL_TU_WAN_API = "BASE_URL_TU_WAN_API"

    /**
     * 测试服的不同域名
     */
    const val BASE_URL_USER_CENTER = "BASE_URL_USER_CENTER"
    /**
     * A key distinct from BASE_URL_SDK_USER that maps to an identical value, so changing one host
     * needs both entries edited.
     */
    const val BASE_URL_HTTPS_SDK_USER = "BASE_URL_HTTPS_SDK_USER"
    const val BASE_URL_GAME_INFO = "BASE_URL_GAME_INFO"
    const val BASE_URL_PACK = "BASE_URL_PACK"
    const val BASE_URL_ACTIVITY = "BASE_URL_ACTIVITY"


    const val BASE_URL_CENTER_WEREWOLVES2 = "BASE_URL_CENTER_WEREWOLVES2"
    const val BASE_URL_SAN_REN_HU_YU = "BASE_URL_SAN_REN_HU_YU"
    const val BASE_URL_DD_GROUP = "BASE_URL_DD_GROUP"
    const val BASE_URL_PAY_DDKH = "BASE_URL_PAY_DDKH"
    const val BASE_URL_GROUP = "BASE_URL_GROUP"
    const val BASE_URL_IOS_ROOM_LIST = "BASE_URL_IOS_ROOM_LIST"
    const val BASE_URL_HTTPS_WX = "BASE_URL_HTTPS_WX"
    const val BASE_URL_WX_LYRICS = "BASE_URL_WX_LYRICS"
    const val BASE_URL_ADMIN = "BASE_URL_ADMIN"
    const val BASE_URL_HTTPS_STATIC = "BASE_URL_HTTPS_STATIC"
    const val BASE_URL_PASSPORT = "BASE_URL_PASSPORT"

    const val BASE_URL_MUSIC = "BASE_URL_MUSIC"
    const val BASE_URL_OPEN = "BASE_URL_OPEN"
    const val BASE_URL_Y = "BASE_URL_Y"
    const val BASE_URL_PAY = "BASE_URL_PAY"
    const val BASE_URL_STS_SERVER = "BASE_URL_STS_SERVER"

    /**
     * 域名
     */
    const val BASE_URL_REPORT = "BASE_URL_REPORT"
    const val BASE_URL_DD_REPORT = "BASE_URL_DD_REPORT"

    const val BASE_URL_U = "BASE_URL_U"
    const val BASE_URL_YLOCAL = "BASE_URL_YLOCAL"
    const val BASE_URL_APP_REPORT = "BASE_URL_APP_REPORT"
    const val BASE_URL_PAPI = "BASE_URL_PAPI"
}
