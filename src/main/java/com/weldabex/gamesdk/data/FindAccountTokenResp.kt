package com.weldabex.gamesdk.data

/**
 * <pre>
 *     desc   : 查找账号token
 * </pre>
 */
data class FindAccountTokenResp
/**
 * The token stays null when the response omits it.
 */
constructor(
        val account_retrieval_token: String? = null
)
