// Stand-in for Tencent face verify (com.tencent.cloud.huiyansdkface...WbCloudFaceVerifySdk), a vendor AAR no
// registry serves. The real check needs a camera and the vendor's service; this one checks only the SDK's own
// inputs: initSdk succeeds when the Bundle's "inputData" holds every id and key, else fails with a
// WBFaceErrorDomainParams error naming what is missing; startWbFaceVerifySdk then gives a result carrying
// the order number. Callbacks come on the main thread.
package com.tencent.cloud.huiyansdkface.facelight.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus
import java.io.Serializable

class WbCloudFaceVerifySdk private constructor() {

    class InputData(
        val faceId: String?,
        val agreementNo: String?,
        val openApiAppId: String?,
        val openApiAppVersion: String?,
        val openApiNonce: String?,
        val openApiUserId: String?,
        val openApiSign: String?,
        val verifyMode: FaceVerifyStatus.Mode?,
        val keyLicence: String?
    ) : Serializable

    /** The input initSdk last received (kept after release), so a test can see what the SDK was handed. */
    var lastInput: InputData? = null
        private set

    /** The input of a successful initSdk, until release. */
    private var inputData: InputData? = null
    private val main = Handler(Looper.getMainLooper())

    fun initSdk(context: Context, bundle: Bundle, listener: WbCloudFaceVerifyLoginListener) {
        @Suppress("DEPRECATION")
        val data = bundle.getSerializable("inputData") as? InputData
        lastInput = data
        val missing = if (data == null) listOf("inputData") else listOf(
            "faceId" to data.faceId,
            "orderNo" to data.agreementNo,
            "appId" to data.openApiAppId,
            "version" to data.openApiAppVersion,
            "nonce" to data.openApiNonce,
            "userId" to data.openApiUserId,
            "sign" to data.openApiSign,
            "mode" to data.verifyMode?.name,
            "licence" to data.keyLicence
        ).filter { it.second.isNullOrEmpty() }.map { it.first }
        main.post {
            if (missing.isEmpty()) {
                inputData = data
                listener.onLoginSuccess()
            } else {
                listener.onLoginFailed(WbFaceError("WBFaceErrorDomainParams", "11000", "missing " + missing.joinToString()))
            }
        }
    }

    fun startWbFaceVerifySdk(context: Context, listener: WbCloudFaceVerifyResultListener) {
        val data = inputData
        main.post {
            if (data == null) {
                listener.onFinish(WbFaceVerifyResult(false, null,
                    WbFaceError("WBFaceErrorDomainNativeProcess", "41000", "initSdk has not succeeded")))
            } else {
                listener.onFinish(WbFaceVerifyResult(true, data.agreementNo, null))
            }
        }
    }

    fun release() {
        inputData = null
    }

    companion object {
        private val instance = WbCloudFaceVerifySdk()

        @JvmStatic
        fun getInstance(): WbCloudFaceVerifySdk = instance
    }
}
