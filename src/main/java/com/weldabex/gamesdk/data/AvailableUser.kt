package com.weldabex.gamesdk.data

import java.io.Serializable

/**
 * <pre>
 *     desc   : 可用账号
 * </pre>
 */

data class AvailableUser(
        val uid: String? = null,
        val avatar: String? = null,
        val nickname: String? = null,
        val selected: Boolean = false
) : Serializable
