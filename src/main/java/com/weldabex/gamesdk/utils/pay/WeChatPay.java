/*
 * Starts a WeChat payment: it checks the activity, payment data and app id, confirms WeChat is
 * installed and new enough to pay, stores the app id and callback in the shared singleton, then
 * sends a PayReq built from the data. Failures before sending go to the callback as -4, 9003, 9001
 * or 9002, and any thrown exception as -1. The outcome after sendReq is not reported by this
 * method.
 */
package com.weldabex.gamesdk.utils.pay;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPay {

    public void pay(Activity activity, WeChatPayData weChatPayData, final IPayCallback payCallback) {
        if (activity == null) {
            payCallback.onFailure(-4, "支付异常");
            return;
        }
        // The application context is used for the API object so it does not hold on to the
        // activity.
        Context context = activity.getApplicationContext();
        try {
            if (weChatPayData == null) {
                payCallback.onFailure(-4, "支付数据错误");
                return;
            }

            final String appid = weChatPayData.appid;
            if (appid == null || appid.isEmpty()) {
                payCallback.onFailure(9003, "非法的 AppID");
                return;
            }
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, appid);
            if (!msgApi.isWXAppInstalled()) {
                payCallback.onFailure(9001, "未安装微信");
                return;
            }
            // minimum WeChat API level that supports payment
            boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
            if (!isPaySupported) {
                payCallback.onFailure(9002, "当前版本不支持支付功能...");
                return;
            }

            // Both values are stored before sendReq, so they are in place before the request
            // leaves and replace any values from an earlier payment.
            WeChatCallbackSingleton.getInstance().setAppid(appid);
            WeChatCallbackSingleton.getInstance().addWeiXinCallback(payCallback);
            PayReq req = new PayReq();
            req.appId = weChatPayData.appid;
            req.partnerId = weChatPayData.partnerid;
            req.prepayId = weChatPayData.prepayid;
            req.nonceStr = weChatPayData.noncestr;
            req.timeStamp = weChatPayData.timestamp;
            req.packageValue = weChatPayData.packageValue;
            req.sign = weChatPayData.sign;
            msgApi.sendReq(req);
        } catch (Exception e) {
            payCallback.onFailure(-1, "未知异常");
        }
    }
}
