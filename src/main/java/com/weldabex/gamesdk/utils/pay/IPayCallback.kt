package com.weldabex.gamesdk.utils.pay

/**
 * 所有支付回调
 */
interface IPayCallback {
    /**
     * 支付成功
     */
    fun onSuccess()

    /**
     * 支付失败
     * @param errorCode
     * @param message
     */
    fun onFailure(errorCode: Int, message: String)
}
