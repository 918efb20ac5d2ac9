// Stand-in for ShanYan's one-key login init listener (com.chuanglan.shanyan_sdk), a vendor AAR no registry serves.
package com.chuanglan.shanyan_sdk.listener

fun interface InitListener {
    fun getInitStatus(code: Int, result: String?)
}
