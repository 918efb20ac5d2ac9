package com.weldabex.gamesdk.data

/**
 * 用户信息
 */
data class UserInfoOfQiYu (
    val uid: String?, //用户uid
    val sex: Int,//性别
    val sexStr: String?,//性别
    val nickname: String?,//用户昵称
    val vip: Int,//vip
    val vipStr: String?,//vip
    val identity: String?,//用户身份
    val avatar: String?,//头像
    val mobile: String?,//手机号
    val isCaptain: Boolean = false,//是否是队长
    val desc: String?//描述
)
