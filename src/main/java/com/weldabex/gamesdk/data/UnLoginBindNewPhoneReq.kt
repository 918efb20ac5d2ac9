/*
 * Request to bind a new phone while logged out; toString returns its JSON form.
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.utils.GsonUtil

/**
 * 未登录状态下绑定新手机号
 */
data class UnLoginBindNewPhoneReq (
    val tel: String,
    val code: String,
    val certify_id: String
) {
    override fun toString() = GsonUtil.toJson(this)
}
