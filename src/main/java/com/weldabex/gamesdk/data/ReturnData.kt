package com.weldabex.gamesdk.data

/**
 * A plain class rather than a data class, so there is no generated equals, hashCode or copy. code
 * and roomMenuType default to -1 and device_type to 3, not zero.
 */
class ReturnData(
    val code: Int = -1,
    val message: String? = null,
    val result: String? = null,
    val subType: Int = 0,
    val extend: String? = null,
    val path: String? = null,
    val pathArray: List<MediaData>? = null,
    val width: Int = 0,
    val height: Int = 0,
    val fileExtension: String? = null,
    val fileSize: Long = 0L,
    val md5: String? = null,
    val pos: String? = null,
    val icon: String? = null,
    val tag: Int = 0,
    val state: Int = 0,
    val auth: Int = 0,
    val newUser: Int = 0,
    val device_num: String? = null,
    val device_type: Int = 3,
    val device_model: String? = null,
    val device_version: String? = null,
    val client_mac: String? = null,
    val textChanged: String? = null,
    val netEnv: Int = 0,
    val roomMenuType: Int = -1,
    val login_type: String? = null,
    val isSync: Boolean = false,
    val doAction: String? = null,
)
