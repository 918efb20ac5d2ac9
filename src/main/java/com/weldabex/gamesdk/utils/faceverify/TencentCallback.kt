/*
 * Passed to TencentVerifyUtils.requestTencentVerify; it carries a success flag and an error
 * string.
 */
package com.weldabex.gamesdk.utils.faceverify

interface TencentCallback {
    fun onResponse(isSuccess: Boolean, error: String)
}
