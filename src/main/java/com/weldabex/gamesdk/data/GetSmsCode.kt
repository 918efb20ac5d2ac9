/*
 * Holds the fields of an SMS-code request, all nullable, and toString returns JSON through
 * GsonUtil instead of the data-class default.
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.utils.GsonUtil

data class GetSmsCode
constructor(
        val token: String? = null,
        val mobile: String? = null,
        val type: String? = null,
        val platform: String? = null
) {
    override fun toString(): String {
        return GsonUtil.toJson(this)
    }
}
