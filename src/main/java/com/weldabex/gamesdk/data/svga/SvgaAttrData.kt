/*
 * Holds display attributes (picture, width, height, title, color and size); only pic can be
 * reassigned after construction.
 */
package com.weldabex.gamesdk.data.svga

data class SvgaAttrData(
    var pic: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val title: String? = null,
    val color: String? = null,
    val size: Int = 0
)
