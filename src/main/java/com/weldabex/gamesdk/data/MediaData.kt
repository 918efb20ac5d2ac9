/*
 * Describes one media file: its type, path, pixel size, extension, byte size and MD5.
 */
package com.weldabex.gamesdk.data

data class MediaData(
    val mediaType: Int = -1,
    val path: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val fileExtension: String? = null,
    val fileSize: Long = 0,
    val md5: String? = null
)
