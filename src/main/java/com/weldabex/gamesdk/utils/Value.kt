/*
 * Holds a string value with an isSync flag; both fields have defaults.
 */
package com.weldabex.gamesdk.utils

data class Value(
    val value: String = "",
    val isSync: Boolean = false
)
