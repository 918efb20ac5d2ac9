/*
 * Runs a face verification flow through WbCloudFaceVerifySdk and reports the outcome to a
 * TencentCallback. requestTencentVerify checks its inputs, asks for the camera permission through
 * checkPermission, then builds InputData from the bean and logs in to the SDK. After a successful
 * login, startWbFaceVerifySdk starts verification and reports the result. The shared flag
 * isFaceVerifyInService blocks overlapping requests, and the login-failure, finished-activity,
 * result and exception paths clear it and release the SDK. The caller receives "0" for success,
 * "-1" for a null result, "-2" for a login failure, or else the SDK's own error code.
 */
package com.weldabex.gamesdk.utils.faceverify

import android.app.Activity
import android.os.Bundle
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.toastShort
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus

object TencentVerifyUtils {
    private const val TENCENT_LICENCE = "YOUR_TENCENT_LICENCE"
    private const val appIdProduct = "YOUR_PRODUCT_APP_ID"
    private const val appIdTest = "YOUR_TEST_APP_ID"

    /**
     * Set just before initSdk and cleared when the flow ends. While it is true, each new request
     * shows a toast and returns.
     */
    var isFaceVerifyInService = false

    @JvmStatic
    fun requestTencentVerify(
        activity: Activity?,
        tencentVerifyBean: TencentVerifyBean?,
        tencentCallback: TencentCallback?
    ) {
        try {
            // A null or finishing activity, or a null bean, ends the call quietly, with no
            // callback and no change to the flag.
            if (null == activity || activity.isFinishing || tencentVerifyBean == null) return
            if (isFaceVerifyInService) {
                "正在操作中".toastShort()
                return
            }
            checkPermission(activity, object : PermissonBack {
                override fun success() {
                    // The permission result arrives later, so the activity may have begun
                    // finishing in the meantime.
                    if (activity.isFinishing) return
                    val bundle = Bundle()
                    val inputData = WbCloudFaceVerifySdk.InputData(
                        tencentVerifyBean.faceId,
                        tencentVerifyBean.orderNo,
                        if (AppContext.netEnv == 0) appIdProduct else appIdTest,
                        "1.0.0",
                        tencentVerifyBean.nonce,
                        tencentVerifyBean.userId,
                        tencentVerifyBean.sign,
                        FaceVerifyStatus.Mode.GRADE,
                        TENCENT_LICENCE
                    )
                    bundle.putSerializable("inputData", inputData)
                    // Set before initSdk so that a second request made during login is turned
                    // away.
                    isFaceVerifyInService = true
                    WbCloudFaceVerifySdk.getInstance()
                        .initSdk(activity, bundle, object : WbCloudFaceVerifyLoginListener {
                            override fun onLoginSuccess() {
                                // If the activity closed during login, the flow stops and releases
                                // the SDK without calling the callback.
                                if (activity.isFinishing) {
                                    isFaceVerifyInService = false
                                    WbCloudFaceVerifySdk.getInstance().release()
                                } else {
                                    startWbFaceVerifySdk(activity, tencentCallback)
                                }
                            }

                            override fun onLoginFailed(error: WbFaceError?) {
                                isFaceVerifyInService = false
                                tencentCallback?.onResponse(false, "-2")
                                (error?.run {
                                    // Parameter errors get their own toast prefix, and a null
                                    // error falls back to the generic message.
                                    if (domain == "WBFaceErrorDomainParams") {
                                        "传入参数有误！$desc"
                                    } else {
                                        "登录刷脸sdk失败！$desc"
                                    }
                                } ?: "登录刷脸sdk失败！").toastShort()
                                WbCloudFaceVerifySdk.getInstance().release()
                            }
                        })
                }
            })
        } catch (e: Exception) {
            // This catches only failures thrown synchronously here. Clearing the flag and
            // releasing the SDK lets a later request start, but the callback is not told.
            isFaceVerifyInService = false
            WbCloudFaceVerifySdk.getInstance().release()
        }
    }

    private fun checkPermission(activity: Activity, permissonBack: PermissonBack) {
        XXPermissions.with(activity).permission("android.permission.CAMERA")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    // On a partial grant, the flow stops after the toast: success is never called,
                    // and the caller gets no callback.
                    if (!allGranted) {
                        "获取部分权限成功，但部分权限未正常授予".toastShort()
                        return
                    } else {
                        permissonBack.success()
                    }
                }

                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    super.onDenied(permissions, doNotAskAgain)
                    // When the user has ruled out further prompts, this hands off to the
                    // XXPermissions permission screen. The flow does not continue from there.
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(activity, permissions)
                    }
                }
            })
    }

    @JvmStatic
    private fun startWbFaceVerifySdk(activity: Activity, tencentCallback: TencentCallback?) {
        // Reached only from onLoginSuccess, once initSdk has succeeded and the activity is still
        // open.
        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity) { result ->
            isFaceVerifyInService = false
            if (null == result) {
                tencentCallback?.onResponse(false, "-1")
                "sdk返回结果为空！".toastShort()
            } else {
                if (result.isSuccess) {
                    tencentCallback?.onResponse(true, "0")
                } else {
                    tencentCallback?.onResponse(false, result.error.code)
                    ("刷脸失败!" + result.error.desc).toastShort()
                }
            }
            // Releasing after every outcome, including a null result, lets the singleton be
            // initialised again by the next request.
            WbCloudFaceVerifySdk.getInstance().release()
        }
    }
}
