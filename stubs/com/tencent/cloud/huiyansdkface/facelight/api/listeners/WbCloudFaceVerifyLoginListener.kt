// Stand-in for Tencent face verify's login listener (com.tencent.cloud.huiyansdkface), a vendor AAR no registry serves.
package com.tencent.cloud.huiyansdkface.facelight.api.listeners

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError

interface WbCloudFaceVerifyLoginListener {
    fun onLoginSuccess()
    fun onLoginFailed(error: WbFaceError?)
}
