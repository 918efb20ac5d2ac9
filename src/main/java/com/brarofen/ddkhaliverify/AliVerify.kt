/*
 * Wraps the Alipay verify SDK. One call reads a biz code for the device. The other packs the biz
 * code, url and certify id into a JSON object, starts the verify service and forwards its result
 * map to a ResponseCallback.
 */
package com.brarofen.ddkhaliverify

import android.app.Activity
import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.android.verify.sdk.ServiceFactory
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback

object AliVerify {

    /**
     * 获取bizCode
     *
     * @param context
     */
    @JvmStatic
    fun getBizCode(context: Context): String {
        return ServiceFactory.build().getBizCode(context)
    }

    @JvmStatic
    fun requestAliVerify(context: Activity, bizCode: String, url: String, certifyId: String, responseCallback: ResponseCallback) {
        val params = JSONObject()
        params.put("bizCode", bizCode)
        params.put("url", url)
        params.put("certifyId", certifyId)
        val service = ServiceFactory.build()
        // Each request builds a new service instance, and the SDK's result map is cast to string
        // keys and values before it is passed on.
        service.startService(context, params, ICallback { map -> responseCallback.onResponse(map as Map<String, String>) })
    }
}
