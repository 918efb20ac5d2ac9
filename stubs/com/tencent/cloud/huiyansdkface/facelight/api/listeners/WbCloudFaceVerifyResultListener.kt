// Stand-in for Tencent face verify's result listener (com.tencent.cloud.huiyansdkface), a vendor AAR no registry serves.
package com.tencent.cloud.huiyansdkface.facelight.api.listeners

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult

fun interface WbCloudFaceVerifyResultListener {
    fun onFinish(result: WbFaceVerifyResult?)
}
