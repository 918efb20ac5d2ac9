/*
 * Holds the SMS-code reply, where error defaults to 0 and the text fields default to null.
 */
package com.weldabex.gamesdk.data

data class GetSmsCodeResp
constructor(
        val error: Int = 0,
        val error_msg: String? = null,
        val sessionid: String? = null
)
