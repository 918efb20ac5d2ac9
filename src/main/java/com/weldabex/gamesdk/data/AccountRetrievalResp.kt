/*
 * Serializable account-retrieval response whose fields are all nullable and default to null,
 * including the candidate AvailableUser list.
 */
package com.weldabex.gamesdk.data

import java.io.Serializable

data class AccountRetrievalResp(
        val avatar: String? = null,
        val nickname: String? = null,
        val certify_id: String? = null,
        val certify_url: String? = null,
        val biz_code: String? = null,
        val userlist: MutableList<AvailableUser>? = null
) : Serializable
