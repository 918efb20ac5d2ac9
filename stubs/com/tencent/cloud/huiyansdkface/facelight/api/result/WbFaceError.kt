// Stand-in for Tencent face verify's error (com.tencent.cloud.huiyansdkface), a vendor AAR no registry serves.
package com.tencent.cloud.huiyansdkface.facelight.api.result

class WbFaceError(val domain: String, val code: String, val desc: String) {
    override fun toString() = "WbFaceError(domain=$domain, code=$code, desc=$desc)"
}
