/*
 * Holds a one-click login token and app id; toString renders them as JSON.
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.utils.GsonUtil

/**
 * 一键登陆参数
 */
data class ShanYanOneLogin (
    val token: String,
    val appid: String
){
    override fun toString(): String {
        return GsonUtil.toJson(this)
    }
}
