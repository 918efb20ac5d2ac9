// Stand-in for Tencent face verify's mode list (com.tencent.cloud.huiyansdkface), a vendor AAR no registry serves.
package com.tencent.cloud.huiyansdkface.facelight.process

class FaceVerifyStatus {
    enum class Mode {
        GRADE
    }
}
