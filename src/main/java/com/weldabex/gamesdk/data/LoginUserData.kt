/*
 * Holds a user's login details; unset fields stay null or false.
 */
package com.weldabex.gamesdk.data

data class LoginUserData(
    val uid: String? = null,
    val avatar: String? = null,
    val type: String? = null,
    val newreg: Boolean = false,
    val back: Boolean = false
)
