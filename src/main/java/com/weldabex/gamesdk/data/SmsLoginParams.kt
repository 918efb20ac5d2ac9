/*
 * SMS login parameters t and c, serialized to JSON by toString.
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.utils.GsonUtil

/**
 * 短信登录参数
 */
data class SmsLoginParams(
    val t: String,
    val c: String
){
    override fun toString(): String {
        return GsonUtil.toJson(this)
    }
}
