// Stand-in for Alipay face verify's callback (com.alipay.mobile.android.verify.sdk), a vendor AAR no registry serves.
package com.alipay.mobile.android.verify.sdk.interfaces

fun interface ICallback {
    fun onResponse(response: Map<String, String>)
}
