/*
 * Holds a login reply: status code, message and two optional payloads; every field has a default.
 */
package com.weldabex.gamesdk.data

data class LoginResp(
    val code: Int = 0,
    val msg: String? = null,
    val data: LoginData? = null,
    val userdata: LoginUserData? = null
)
