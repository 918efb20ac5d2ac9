// Stand-in for Alipay face verify (com.alipay.mobile.android.verify.sdk.ServiceFactory), a vendor AAR no
// registry serves. The real check needs a camera, the Alipay app or page and the vendor's service; this one
// checks only the SDK's own params: startService answers resultStatus "9000" with the certifyId passed in
// when bizCode, url and certifyId are all non-empty, else "4000" with a memo naming what is missing.
// The callback comes on the main thread.
package com.alipay.mobile.android.verify.sdk

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback

class ServiceFactory private constructor() {

    /** "FACE_ALIPAY_SDK" when the Alipay app is installed, else "FACE_SDK". */
    fun getBizCode(context: Context): String = try {
        context.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
        "FACE_ALIPAY_SDK"
    } catch (e: PackageManager.NameNotFoundException) {
        "FACE_SDK"
    }

    fun startService(activity: Activity, params: JSONObject, callback: ICallback) {
        val certifyId = params.getString("certifyId").orEmpty()
        val missing = listOf("bizCode", "url", "certifyId").filter { params.getString(it).isNullOrEmpty() }
        val result = if (missing.isEmpty()) {
            mapOf("resultStatus" to "9000", "certifyId" to certifyId, "memo" to "")
        } else {
            mapOf("resultStatus" to "4000", "certifyId" to certifyId, "memo" to "missing " + missing.joinToString())
        }
        Handler(Looper.getMainLooper()).post { callback.onResponse(result) }
    }

    companion object {
        @JvmStatic
        fun build(): ServiceFactory = ServiceFactory()
    }
}
