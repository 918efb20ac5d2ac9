/*
 * Holds the required tel and code strings, and toString returns their JSON through GsonUtil.
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.utils.GsonUtil

/**
 * <pre>
 *     desc   : 登录绑定参数
 * </pre>
 */
data class LoginBindParams
constructor(
        val tel: String,
        val code: String
) {
    override fun toString(): String {
        return GsonUtil.toJson(this)
    }
}
