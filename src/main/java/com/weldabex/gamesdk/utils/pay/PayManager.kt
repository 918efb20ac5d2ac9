/*
 * Starts WeChat or Alipay payment by passing the activity, order data and callback to a new
 * WeChatPay or AliPay object on each call. It also holds the integer result codes for both
 * channels.
 */
package com.weldabex.gamesdk.utils.pay

import android.app.Activity

object PayManager {
    /**
     * WeChat uses 0, -1 and -2 and Alipay uses -3 and 1, so no two codes in this object are equal.
     */
    const val WE_CHAT_PAY_ERROR = -1//  0:成功  -1:错误  -2:用户取消

    const val WE_CHAT_PAY_SUCCESS = 0

    const val WE_CHAT_PAY_CANCEL = -2


    const val ALI_PAY_ERROR = -3

    const val ALI_PAY_SUCCESS = 1

    const val PAY_DATA_CANCEL = -4//用户取消支付

    //支付宝微信返回码
    const val APP_UN_INSTALL = 9001//应用未安装
    const val WE_CHAT_UN_SUPPORTED_SDK = 9002//微信不支持的sdk版本
    const val WEI_CHAT_APP_ID_ERROR = 9003//微信AppId错误


    /**
     * 微信支付
     */
    @JvmStatic
    fun payWeChat(curActivity: Activity?, payData: WeChatPayData?, payCallback: IPayCallback) {
        WeChatPay().pay(curActivity, payData, payCallback)
    }

    /**
     * 支付宝支付
     *
     * @param curActivity
     * @param payData     服务器给的订单信息字符串
     */
    @JvmStatic
    fun payAli(curActivity: Activity?, payData: String?, payCallback: IPayCallback) {
        AliPay().pay(curActivity, payData, payCallback)
    }
}
