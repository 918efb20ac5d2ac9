/*
 * Holds the optional account fields returned for a logged-in user.
 */
package com.weldabex.gamesdk.data

data class LoginData(
    val token: String? = null,
    val userid: String? = null,
    val tel: String? = null,
    val email: String? = null,
    val encrypted_tel: String? = null
)
