package com.weldabex.gamesdk.utils

import com.weldabex.gamesdk.utils.md5.MD5Utils

/**
 * "a.b.png" gives "png"; a name without a dot gives "".
 */
fun String?.postSuffix(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    return this.substringAfterLast(".", "")
}

/**
 * Null or empty input gives "" without hashing.
 */
fun String?.fileMd5(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    return MD5Utils.getStreamMD5(this)
}
