/*
 * Receives calls from page JavaScript through publicInteraction and sends each one, wrapped as
 * JSON with backType 2, over the shared IAIDLWeb2Main proxy held by MultipleProcessActivity. After
 * that, a coroutine in mainScope handles three types itself. Types 55 and 56 start identity
 * verification through TaskVerifyHelper, or pass the request to UnityBridgeHelper outside the main
 * process. Type 4 requests storage permissions, lets the user pick one image and loads it back
 * into the page as a base64 data URL. Verification results reach jsCallback as type 55100.
 */
package com.weldabex.gamesdk.ui.web

import android.app.Activity
import android.os.RemoteException
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.weldabex.gamesdk.bridge.UnityBridgeHelper
import com.weldabex.gamesdk.data.AuthenticationBean
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.mainScope
import com.weldabex.gamesdk.utils.FileUtil
import com.weldabex.gamesdk.utils.GsonUtil
import com.weldabex.gamesdk.utils.ProcessUtils
import com.weldabex.gamesdk.utils.faceverify.JSCertifyBean
import com.weldabex.gamesdk.utils.faceverify.TaskVerifyBack
import com.weldabex.gamesdk.utils.faceverify.TaskVerifyBean
import com.weldabex.gamesdk.utils.faceverify.TaskVerifyHelper
import com.weldabex.gamesdk.utils.picselector.CompressEngine
import com.weldabex.gamesdk.utils.picselector.GlideEngine
import com.weldabex.gamesdk.utils.picselector.PictureSelectorUtil
import com.weldabex.gamesdk.utils.toastShort
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Its fields are filled in by the owner; nothing in this class assigns them.
 */
class AndroidJs {
    /**
     * Used to finish on types 2 and 13, to request permissions, to open the picker and to start
     * verification; type 4 dereferences it with !!, so it must be set before that call arrives.
     */
    var curActivity: Activity? = null
    /**
     * Only used as the target for javaCallJs with the picked image; when null, the result is
     * dropped.
     */
    var webView: WebView? = null
    /**
     * Told of every incoming call first, and later of each verification result under type 55100.
     */
    var jsCallback:((type:Int,msg:String)->Unit)? = null
    /**
     * Runs on the thread WebView uses for JavaScript interface calls, not necessarily the UI
     * thread.
     */
    @JavascriptInterface
    @Throws(RemoteException::class)
    fun publicInteraction(type: Int, msgStr: String?) {
        // A null message is passed on as an empty string.
        jsCallback?.invoke(type,msgStr?:"")
        var result = ReturnResult()
        when (type) {
            // Both branches send the same envelope; types 2 and 13 also close the current activity
            // first.
            2, 13 -> {
                curActivity?.finish()
                result.backType = 2 //返回2代表web来的通知
                result.data = ReturnData(type, msgStr)
                val json = GsonUtil.toJson(result)
                Log.e("AndroidCallUnity", "androidJs $json")
                Log.e("AndroidCallUnity", "androidJs ${MultipleProcessActivity.iAIDLWeb2Main}")
                // When the service is not connected the proxy is null and the message is silently
                // skipped.
                MultipleProcessActivity.iAIDLWeb2Main?.web2Main(json)
            }
            else -> {
                result.backType = 2 //返回2代表web来的通知
                result.data = ReturnData(type, msgStr)
                val json = GsonUtil.toJson(result)
                Log.e("AndroidCallUnity", "androidJs $json")
                Log.e("AndroidCallUnity", "androidJs ${MultipleProcessActivity.iAIDLWeb2Main}")
                MultipleProcessActivity.iAIDLWeb2Main?.web2Main(json)
            }
        }
        // The type-specific work runs in a coroutine, so this method returns once the message has
        // been forwarded.
        mainScope.launch {
            when (type) {
                55 -> {
                    // In the main process verification starts here; elsewhere request code 10001
                    // is handed to UnityBridgeHelper instead.
                    if (ProcessUtils.isMainProcess()) {
                        riskCertifyInit()
                    } else {//判断是否是子进程，子进程不可以直接处理
                        UnityBridgeHelper.unity2Main(10001)
                    }
                }

                56->{//风控初始化-自定义身份证和姓名
                    if (ProcessUtils.isMainProcess()) {
                        riskCertifyInitByName(msgStr)
                    } else {//判断是否是子进程，子进程不可以直接处理
                        // Same split as type 55, using code 10002 and passing the JSON message
                        // along.
                        UnityBridgeHelper.unity2Main(10002,msgStr)
                    }
                }
                4->{//从本地选择图片、从相机拍摄图片、打开某个图片地址的网络图片
                    var isCamera = false
                    when(msgStr){
                        "1"->{//从本地选择图片
                            isCamera = false
                        }
                        "2"->{//从相机拍摄图片
                            isCamera = false
                        }
                        "3"->{//打开某个图片地址的网络图片
                            isCamera = true
                        }
                    }
                    XXPermissions.with(curActivity!!).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .permission("android.permission.READ_EXTERNAL_STORAGE").request(object : OnPermissionCallback {

                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                // A partial grant shows a toast and ends here without opening the
                                // picker.
                                if (!all) {
                                    toastShort(this@AndroidJs,"获取部分权限成功，但部分权限未正常授予")
                                    return
                                }
                                // Opens the gallery for images only, with a single selection,
                                // compression and the Glide image engine.
                                PictureSelector.create(curActivity)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(1)
                                    .setSelectorUIStyle(PictureSelectorUtil.isWeChatStyle(true))
                                    .setCompressEngine(CompressEngine())
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                                        override fun onResult(result: java.util.ArrayList<LocalMedia>) {
                                            // An empty result list, or no usable path for the
                                            // item, ends here without calling the page.
                                            val selectMedia = result.getOrNull(0)
                                            if(selectMedia==null){
                                                return
                                            }
                                            //选择的地址
                                            val available = PictureSelectorUtil.getAvailablePicPath(selectMedia)
                                            if (available.isNullOrEmpty()) return
                                            //base64
                                            val pathWithoutQuery = available.split("?")[0]
                                            val suffix = pathWithoutQuery.substring(pathWithoutQuery.lastIndexOf(".")+1)
                                            val picBase64 =  "data:image/${suffix.lowercase(Locale.getDefault())};base64," + FileUtil.picFilePathToBase64(available)
                                            // The data URL is placed inside single quotes as the
                                            // argument to the page's javaCallJs function.
                                            webView?.loadUrl("javascript:javaCallJs('$picBase64')")
                                        }

                                        override fun onCancel() {

                                        }

                                    })

                            }

                            // After a permanent denial the denied permissions are handed to
                            // XXPermissions.startPermissionActivity so the user can grant them
                            // there; an ordinary denial does nothing more.
                            override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                                super.onDenied(permissions, doNotAskAgain)
                                if (doNotAskAgain) {
                                    XXPermissions.startPermissionActivity(curActivity!!, permissions)
                                }
                            }
                        })

                }
            }
        }
    }



    /**
     * Starts verification with curActivity and -10000. The response becomes a JSCertifyBean whose
     * status is 1 on success and 0 otherwise, plus verifyId, typeid and the error code and
     * message, and it is sent to jsCallback as JSON with type 55100.
     */
    private fun riskCertifyInit() {
        TaskVerifyHelper.initVerify(
            curActivity,
            -10000,
            object : TaskVerifyBack {
                override fun ali9001(certifyId: String) {
                }

                override fun onResponse(taskVerifyBean: TaskVerifyBean) {
                    val jsCertifyBean = JSCertifyBean(if(taskVerifyBean.isSuccess) 1 else 0,taskVerifyBean.verifyId,taskVerifyBean.typeid)
                    jsCertifyBean.riskErrorNo = taskVerifyBean.errorCode
                    jsCertifyBean.riskErrorMsg = taskVerifyBean.errorMsg
                    jsCallback?.invoke(55100, GsonUtil.toJson(jsCertifyBean))

                }
            })
    }
    /**
     * Same flow as riskCertifyInit, but the name and ID card number come from the JSON message. A
     * null parse result, an empty name or an empty ID card number each show a toast and stop
     * before verification starts. Any exception from parsing or starting verification is printed
     * and shown as a toast.
     */
    private fun riskCertifyInitByName(json:String?){
        try {
            val authenticationBean = GsonUtil.fromJson(json,
                AuthenticationBean::class.java
            )
            if(authenticationBean==null){
                toastShort(this,"数据异常")
                return
            }
            if(authenticationBean.name.isNullOrEmpty()){
                toastShort(this,"请输入姓名")
                return
            }
            if(authenticationBean.idCard.isNullOrEmpty()){
                toastShort(this,"请输入身份证号")
                return
            }
            TaskVerifyHelper.initVerify(
                curActivity,
                -10000,
                object : TaskVerifyBack {
                    override fun ali9001(certifyId: String) {
                    }

                    override fun onResponse(taskVerifyBean: TaskVerifyBean) {
                        val jsCertifyBean = JSCertifyBean(if(taskVerifyBean.isSuccess) 1 else 0,taskVerifyBean.verifyId,taskVerifyBean.typeid)
                        jsCertifyBean.riskErrorNo = taskVerifyBean.errorCode
                        jsCertifyBean.riskErrorMsg = taskVerifyBean.errorMsg
                        jsCallback?.invoke(55100, GsonUtil.toJson(jsCertifyBean))
                    }

                },authenticationBean.name,authenticationBean.idCard)
        } catch (e: Exception) {
            e.printStackTrace()
            toastShort(this,"数据异常")
        }
    }

    companion object {
        /**
         * Sends the same backType 2 envelope as publicInteraction without needing an instance; it
         * does not notify jsCallback or finish any activity, and msgStr defaults to null.
         */
        fun webCallUnity(type: Int, msgStr: String? = null) {
            var result = ReturnResult()
            result.backType = 2 //返回2代表web来的通知
            result.data = ReturnData(type, msgStr)
            val json = GsonUtil.toJson(result)
            Log.e("AndroidCallUnity", "androidJs $json")
            Log.e("AndroidCallUnity", "androidJs ${MultipleProcessActivity.iAIDLWeb2Main}")
            MultipleProcessActivity.iAIDLWeb2Main?.web2Main(json)
        }
    }
}
