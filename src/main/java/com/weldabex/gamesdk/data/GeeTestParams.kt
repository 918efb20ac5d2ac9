/*
 * Holds four required strings and a mutable optional g, and toString returns the JSON form through
 * GsonUtil.
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.utils.GsonUtil

data class GeeTestParams
constructor(
        val t: String,
        val c: String,
        val v: String,
        val s: String,
        var g: String? = null
) {
    override fun toString(): String {
        return GsonUtil.toJson(this)
    }
}
