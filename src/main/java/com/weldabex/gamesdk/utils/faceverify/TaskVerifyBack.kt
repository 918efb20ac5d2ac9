/*
 * Receives face-verification results from TaskVerifyHelper, either as an ali9001 certify ID or as
 * an onResponse bean.
 */
package com.weldabex.gamesdk.utils.faceverify

/**
 * cerify结果回调
 */
interface TaskVerifyBack {
    fun ali9001(certifyId: String)
    fun onResponse(taskVerifyBean: TaskVerifyBean)
}
