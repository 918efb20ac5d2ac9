/*
 * Receives WeChat pay results. The activity builds a WeChat API with the app id held by
 * WeChatCallbackSingleton and passes each incoming intent to it. The API then calls onResp, which
 * reports the response code to the singleton's pay callback and closes the activity.
 */
package com.brarofen.online.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.weldabex.gamesdk.utils.pay.IPayCallback
import com.weldabex.gamesdk.utils.pay.WeChatCallbackSingleton
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity() : Activity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null //微信 api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, WeChatCallbackSingleton.getInstance().appid)
        wxApi?.handleIntent(intent, this)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so that later getIntent calls return it rather than the one that
        // first started the activity.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    /**
     * 请求数据的回调
     */
    override fun onReq(baseReq: BaseReq?) {

    }

    /**
     * 返回数据的回调
     */
    override fun onResp(baseResp: BaseResp?) {
        if (baseResp == null) return

        val errCode = baseResp.errCode
        // If no pay callback is registered, the result is dropped, but the activity still
        // finishes.
        var iPayCallback: IPayCallback? = WeChatCallbackSingleton.getInstance().payCallBack()
        if (iPayCallback != null) {
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> iPayCallback.onSuccess()
                BaseResp.ErrCode.ERR_COMM -> iPayCallback.onFailure(-1, "错误")
                BaseResp.ErrCode.ERR_USER_CANCEL -> iPayCallback.onFailure(-2, "用户取消")
                else -> if (baseResp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    iPayCallback.onFailure(-1, "没有使用微信支付")
                } else {
                    iPayCallback.onFailure(errCode, "支付失败")
                }
            }
        }
        finish()
    }

}
