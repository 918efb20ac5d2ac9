// Stand-in for ShanYan's login-auth listener (com.chuanglan.shanyan_sdk), a vendor AAR no registry serves.
package com.chuanglan.shanyan_sdk.listener

fun interface LoginAuthListener {
    fun getLoginAuthStatus(code: Int, result: String?)
}
