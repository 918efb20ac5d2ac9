/*
 * Wraps a single network environment number, which defaults to 0.
 */
package com.weldabex.gamesdk.data

data class NetBean(
    val netEnv: Int = 0
)
