/*
 * Holds a type id, a key string and optional SvgaAttrData; every field has a default, so
 * SvgaAttr() is valid.
 */
package com.weldabex.gamesdk.data.svga

data class SvgaAttr(
    val typeid: Int = 0,
    val skey: String = "",
    val data: SvgaAttrData? = null
)
