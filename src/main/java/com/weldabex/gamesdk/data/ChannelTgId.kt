/*
 * Holds one nullable tgid string, which defaults to null when absent.
 */
package com.weldabex.gamesdk.data

data class ChannelTgId(
        val tgid: String? = null
)
