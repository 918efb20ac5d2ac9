// Stand-in for ShanYan's pre-fetch listener (com.chuanglan.shanyan_sdk), a vendor AAR no registry serves.
package com.chuanglan.shanyan_sdk.listener

fun interface GetPhoneInfoListener {
    fun getPhoneInfoStatus(code: Int, result: String?)
}
