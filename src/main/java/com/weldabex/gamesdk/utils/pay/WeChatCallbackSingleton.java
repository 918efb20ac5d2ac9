/*
 * Process-wide holder, created lazily through the holder-class idiom, that keeps the app id and
 * callback of the latest WeChat payment so they can be read back after the request is sent.
 */
package com.weldabex.gamesdk.utils.pay;

public class WeChatCallbackSingleton {
    private IPayCallback payCallBack;
    private String appid;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    private WeChatCallbackSingleton(){
    }

    /**
     * Overwrites any earlier callback, so only one pending payment can be tracked at a time.
     */
    public void addWeiXinCallback(IPayCallback payCallback){
        payCallBack = payCallback;
    }

    private static class SingletonHolder {
        private static final WeChatCallbackSingleton INSTANCE = new WeChatCallbackSingleton();
    }

    public static WeChatCallbackSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public IPayCallback payCallBack() {
        return payCallBack;
    }
}
