/*
 * Holds the string keys and the storage file name used for key-value storage of settings, splash
 * data, music state and device details. Data is saved under the string values, so changing a
 * string leaves earlier stored data unreachable under the new key, while renaming a constant does
 * not.
 */
package com.weldabex.gamesdk.utils.sp.key

object SpKey {
    /**
     * const entries are inlined into callers at compile time. The var entries can be reassigned at
     * runtime, and any later reader then uses the new key.
     */
    const val COOKIE = "COOKIE"//cookie
    /**
     * Names the MMKV storage file rather than a key inside it.
     */
    var MMKV_MMAPID = "config"//文件名称

    var MMKV_DEVICE_MAC_ADDRESS = "device_mac_address"//蓝牙MAC地址

    var CONFIGKEY_RING = "ring"//个人数据，设备铃声代码

    var CONFIGKEY_DEVICE_TOKEN = "deviceToken"//设备DeviceToken

    var CONFIGKEY_USERNET_TYPE = "userNetType"//前一次网络状态

    var CONFIGKEY_SB_NOTIFY_TOGGLE = "sb_notify_toggle"//社博消息开关

    var CONFIGKEY_MSG_IGNORE = "msg_ignore"//免打扰

    var CONFIGKEY_DOWNTIME_TOGGLE = "down_time_toggle"//久坐

    var CONFIGKEY_SUBSCRIBE_TIME = "subscribe_time"//订阅时间

    var CONFIGKEY_MUSIC_INDEX = "music_index"//音乐播放

    var CONFIGKEY_LAST_PLAYLIST = "last_play_list"//音乐播放列表

    var CONFIGKEY_MUSIC_PROGRESS = "music_progress"//音乐播放进度

    var CONFIGKEY_MP3_PATH = "mp3_path"//mp3路径

    var CONFIGKEY_DAY_TIME = "day_time"//设备提醒

    const val CONFIGKEY_APP_OAID = "app_oaid"//OAID

    /**
     * 状态栏智能提醒配置
     */
    var CONFIGKEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config"

    /**
     * 启动页
     */
    var CONFIGKEY_STATUS_INFO_SPLASH_ERROR = "info_splash_error"

    var CONFIGKEY_STATUS_INFO_SPLASH_IMAGE = "info_splash_image"

    var CONFIGKEY_STATUS_INFO_SPLASH_URL = "info_splash_url"

    var CONFIGKEY_STATUS_INFO_SPLASH_COUNTDOWN = "info_splash_countdown"

    var CONFIGKEY_STATUS_INFO_SPLASH_JUMP = "info_splash_jump"

    var CONFIGKEY_STATUS_INFO_SPLASH_TIME = "info_splash_time"

    var CONFIGKEY_STATUS_INFO_SPLASH_ID = "info_splash_id"
    var CONFIGKEY_IF_AGREE_XIEYI = "IfAgreeXieYi"//是否同意协议

    var TG_ID= "tgid"//tgid内容

    const val USER_PHONE_OAID = "USER_PHONE_OAID"//手机oaid

    var CONFIGKEY_SOCKETRESULTMAPPING = "socketResultMapping"

    var CONFIGKEY_STATUS_INFO_SPLASH_GAME_URL = "info_splash_game_switch"
    var CONFIGKEY_CHOOSED_COUNTRY = "choosed_country"//当前选择的国家Code
}
