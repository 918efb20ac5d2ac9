package com.weldabex.gamesdk.ui.view

/**
 * Only true gives valueTrue, while false and null both give valueFalse.
 */
fun <T> Boolean?.matchValue(valueTrue: T, valueFalse: T): T {
    return when (this) {
        true -> valueTrue
        else -> valueFalse
    }
}
