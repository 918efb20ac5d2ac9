/*
 * Receives JSON commands from Unity, runs the matching SDK feature by a numeric type, and sends
 * results back as JSON through UnitySendMessage. unityToAndroid reads the outer object's "type"
 * and "data" fields, and methodDispatch parses "data" a second time and branches on the type. Each
 * reply is a ReturnResult whose backType is the command's type, so the Unity side can tell replies
 * apart. A reply is sent right away, from an SDK callback, or from a coroutine on mainScope, and
 * several commands send no reply at all. The only state the object keeps is the chat input dialog
 * opened by command 17.
 */
package com.weldabex.gamesdk

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.luck.picture.lib.entity.LocalMedia
import com.weldabex.gamesdk.data.MediaData
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.data.SdkInitData
import com.weldabex.gamesdk.ui.view.keyboard.InputBoxCommentDialog
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.AppManager
import com.weldabex.gamesdk.utils.BitmapUtil
import com.weldabex.gamesdk.utils.DeviceUtils
import com.weldabex.gamesdk.utils.GsonUtil
import com.weldabex.gamesdk.utils.HardwareInfoUtil
import com.weldabex.gamesdk.utils.SysInfoUtil
import com.weldabex.gamesdk.utils.SystemUtil
import com.weldabex.gamesdk.utils.VibatorUtils
import com.weldabex.gamesdk.utils.curActivity
import com.weldabex.gamesdk.utils.fileMd5
import com.weldabex.gamesdk.utils.pay.IPayCallback
import com.weldabex.gamesdk.utils.picselector.PictureSelectorUtil
import com.weldabex.gamesdk.utils.postSuffix
import com.weldabex.gamesdk.utils.sp.SPDataStaticUtils
import com.weldabex.gamesdk.utils.toastShort
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.launch
import org.json.JSONObject

object GameSdkBridge {

    @JvmStatic
    fun unityToAndroid(json: String?) {
        // A null string is ignored, and Unity gets no reply.
        json?.let {
            val jsonObject = JSONObject(json)
            // optInt returns 0 when "type" is absent, so an envelope without a type is handled as
            // command 0, SDK initialisation.
            var type = jsonObject.optInt("type")
            var data = jsonObject.optString("data")
            // Only errors thrown while methodDispatch runs synchronously are caught here, and they
            // are printed and swallowed, so the caller gets no reply for that command. Errors
            // inside launched coroutines or later callbacks never reach this catch.
            try {
                GameSdk.log("params-->$json")
                methodDispatch(type, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    //方法调度中心
    private fun methodDispatch(methodType: Int, dataJson: String) {
        // One ReturnResult is created per command and tagged with the command type. The callbacks
        // below capture it, fill in data and send it.
        var returnResult = ReturnResult()
        returnResult.backType = methodType
        // Each branch reads its fields from this object, and 11 and 17 also pass the raw data JSON
        // along.
        val jsonObject = JSONObject(dataJson)
        when (methodType) {
            0 -> {
                // Gson maps the same data string into SdkInitData. Its subType decides how much of
                // the SDK is set up, as listed below.
                val sdkData = GsonUtil.fromJson(dataJson, SdkInitData::class.java)
                /**
                 * -1 初始化全部
                 * 0 初始化预加载
                 * 1 初始化网络服务
                 * 2 初始化闪验
                 * 3 初始化友盟
                 * 4 初始化预加载 友盟
                 * 5 初始化抖音转化
                 */
                when (sdkData.subType) {
                    -1 -> {
                        GameSdk.initSdk(sdkData)
                    }

                    0 -> {
                        GameSdk.initPre(sdkData)
                    }

                    1 -> {
                        GameSdk.initNet(sdkData)
                    }

                    2 -> {
                        GameSdk.initShanYanLogin(sdkData)
                    }

                    3 -> {
                        GameSdk.initUMen(sdkData)
                    }

                    4 -> {
                        GameSdk.initPreUMen(sdkData)
                    }

                    5 -> {
                        GameSdk.initDouYinAppConvert(sdkData)
                    }
                }

                // The reply goes out after whichever init call ran, with no data. An unknown
                // subType still sends this reply.
                callUnity(returnResult)
            }
            //登录
            1 -> {
                // Login sends no reply from here.
                GameSdk.login()
            }
            //打开网页
            2 -> {
                val isFinish = jsonObject.optBoolean("isFinish")
                // A close request only finishes the web activity and returns, without reading the
                // page fields or replying.
                if (isFinish) {
                    AndroidCallUnity.finishWebActivity()
                    return
                }
                val url = jsonObject.optString("url")
                val popType = jsonObject.optInt("popType")
                val title = jsonObject.optString("title")
                val cookie = jsonObject.optString("cookie")
                val h5Param = jsonObject.optString("H5Param")
                val isCocosGame = jsonObject.optBoolean("isCocosGame")
                val cocosLoadingPicPath = jsonObject.optString("cocosLoadingPicPath")

                GameSdk.openWebView(
                    url,
                    title,
                    popType,
                    cookie,
                    h5Param,
                    isCocosGame,
                    cocosLoadingPicPath
                )
            }
            //支付
            3 -> {
                val payPoint = jsonObject.optInt("payPoint")
                val type = jsonObject.optInt("type")
                val typeId = jsonObject.optInt("typeId")
                val json = jsonObject.optString("json")
                // Only pay types 1, 2 and 3 start a payment. Any other value does nothing, and no
                // reply is sent.
                when (type) {
                    // 微信支付
                    1 -> {
                        // The callback is an anonymous object, so a bare this would mean the
                        // IPayCallback. That is why toastShort is called on this@GameSdkBridge.
                        GameSdk.wechatPay(payPoint, typeId, json, object : IPayCallback {
                            override fun onSuccess() {
                                returnResult.data = ReturnData(0, description = "支付成功")
                                callUnity(returnResult)
                                this@GameSdkBridge.toastShort("支付成功")
                            }

                            override fun onFailure(errorCode: Int, message: String) {
                                returnResult.data = ReturnData(errorCode, description = message)
                                this@GameSdkBridge.toastShort(message)
                                callUnity(returnResult)
                            }
                        })
                    }
                    //支付宝
                    2 -> {
                        GameSdk.aliPay(payPoint, typeId, json, object : IPayCallback {
                            override fun onSuccess() {
                                returnResult.data = ReturnData(0, description = "支付成功")
                                this@GameSdkBridge.toastShort("支付成功")
                                callUnity(returnResult)
                            }

                            override fun onFailure(errorCode: Int, message: String) {
                                returnResult.data = ReturnData(errorCode, description = message)
                                this@GameSdkBridge.toastShort(message)
                                callUnity(returnResult)
                            }
                        })
                    }

                    3 -> {
                        // This payment uses only payPoint, and typeId and json are not passed on.
                        GameSdk.ddCoinPay(payPoint, object : IPayCallback {
                            override fun onSuccess() {
                                returnResult.data = ReturnData(0, description = "支付成功")
                                this@GameSdkBridge.toastShort("支付成功")

                                callUnity(returnResult)
                            }

                            override fun onFailure(errorCode: Int, message: String) {
                                returnResult.data = ReturnData(errorCode, description = message)
                                this@GameSdkBridge.toastShort(message)
                                callUnity(returnResult)
                            }

                        })
                    }
                }
            }

            //显示隐私协议弹框
            4 -> {
                // The first lambda runs on confirm and replies with code 0. The second exits the
                // app through AppManager, so that path sends no reply.
                GameSdk.showPrivacyProtocolPop({
                    returnResult.data = ReturnData(0, description = "确认")
                    callUnity(returnResult)
                }, {
                    AppManager.getAppManager().appExit()
                })
            }
            //青少年模式开关
            5 -> {
                val youngSwitch = jsonObject.optInt("youngSwitch")
                val havePassword = jsonObject.optInt("havePassword")
                val force = jsonObject.optInt("force")
                GameSdk.openYoungMode(youngSwitch, havePassword, force)
            }
            //相册开关
            6 -> {
                val typeid: Int = jsonObject.optInt("typeid")
                //是否支持视频选择
                val isAllowVideo: Boolean = jsonObject.optBoolean("isAllowVideo")
                //是否支持图片选择
                val isAllowImage: Boolean = jsonObject.optBoolean("isAllowImage")
                //是否支持裁剪
                val allowCrop: Boolean = jsonObject.optBoolean("allowCrop")
                //选择数量
                val imageCount: Int = jsonObject.optInt("imageCount")

                // Both album and camera run in a coroutine on mainScope. An exception in a
                // launched body does not reach the try in unityToAndroid, so the album call has
                // its own try.
                mainScope.launch {
                    when (typeid) {
                        //相册
                        1 -> {
                            try {
                                GameSdk.openAlbum(
                                    isAllowVideo,
                                    isAllowImage,
                                    allowCrop,
                                    imageCount
                                ) { sendMedia(returnResult, it) }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        //相机
                        2 -> {
                            // The camera branch sends no reply here. Per the sendMedia doc, the
                            // camera result arrives through sendMedia from TransparentActivity.
                            GameSdk.openCarme()
                        }
                    }
                }
            }
            //第三方分享
            7 -> {
                val type = jsonObject.optInt("type")
                val title = jsonObject.optString("title")
                val picUrl = jsonObject.optString("picUrl")
                val url = jsonObject.optString("url")
                val desc = jsonObject.optString("desc")

                // These are lambdas and not anonymous objects, so the unqualified toastShort
                // already resolves to GameSdkBridge.
                GameSdk.thirdShare(type, picUrl, title, url, desc, {
                    returnResult.data = ReturnData(0, description = "分享成功")

                    toastShort("分享成功")

                    callUnity(returnResult)
                }, { errCode, errMsg ->
                    returnResult.data = ReturnData(errCode, description = errMsg)
                    toastShort(errMsg)
                    callUnity(returnResult)
                })
            }
            //播放svga
            8 -> {
                // The reply reuses pos, icon and tag, which are read here but not passed to
                // playSvga.
                val svgaPath = jsonObject.optString("svgaPath")
                val attrStr = jsonObject.optString("attrStr")
                val isFullSvga = jsonObject.optBoolean("isFullSvga")
                // A missing ratio defaults to 0.0.
                val svgaRatio = jsonObject.optDouble("svgaRatio", 0.0)
                val isFit = jsonObject.optBoolean("isFit")
                val isCar = jsonObject.optString("isCar")
                val pos = jsonObject.optString("pos")
                val icon = jsonObject.optString("icon")
                val tag = jsonObject.optInt("tag")

                val closeSvga = jsonObject.optBoolean("closeSvga")

                val videoAppUrl = jsonObject.optString("videoAppUrl")
                val videoType = jsonObject.optInt("videoType")
                val videoSound = jsonObject.optInt("videoSound")

                GameSdk.playSvga(
                    svgaPath,
                    attrStr,
                    isFullSvga,
                    svgaRatio,
                    isFit,
                    isCar,
                    closeSvga,
                    videoAppUrl,
                    videoType,
                    videoSound
                ) { errCode: Int, errMsg: String ->
                    returnResult.data = ReturnData(
                        errCode,
                        description = errMsg,
                        pos = pos,
                        icon = icon,
                        tag = tag
                    )
                    GameSdk.log(errMsg)
                    callUnity(returnResult)
                }
            }
            //添加单个权限监听
            9 -> {

                mainScope.launch {

                    val tag = jsonObject.optInt("tag")
                    val state = jsonObject.optInt("state")
                    // The lambda's tag and state parameters shadow the values read above, so the
                    // reply carries what addPermission reports back.
                    GameSdk.addPermission(tag, state, { tag, state, result, type ->
                        returnResult.data = ReturnData(
                            0,
                            null,
                            type = type,
                            tag = tag,
                            state = state,
                            result = result
                        )
                        callUnity(returnResult)
                    })
                }
            }
            // 更改状态栏字体颜色
            10 -> {
                val statusBarTextColor = jsonObject.optInt("statusBarTextColor")
                GameSdk.updateSystemBar(statusBarTextColor)
            }
            //主页面发往web
            11 -> {
                // The raw data JSON is forwarded unchanged, and nothing is sent back to Unity.
                AndroidCallUnity.callMain2Web(dataJson)
            }
            //hasBang
            12 -> {
                // The notch check is turned into an int in state: 1 when SysInfoUtil reports bangs
                // bounds, else 0.
                val hasValue = if (SysInfoUtil.isBangsBounds(curActivity())) 1 else 0
                returnResult.data = ReturnData(0, state = hasValue)
                callUnity(returnResult)
            }
            //屏幕方向
            13 -> {
                // With no current activity the command is dropped without a reply.
                val activity = curActivity() ?: return
                val screenType = jsonObject.optInt("screenType")
                mainScope.launch {
                    // optInt gives 0 for a missing screenType, so a missing value also selects
                    // portrait. Any other number, for example 1 or 2, selects sensor landscape.
                    when (screenType) {
                        0 -> {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        }

                        else -> {
                            activity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        }

                    }
                }
            }

            //关闭cocosGame 加载框
            14 -> {
                // The loading view is closed from a mainScope coroutine.
                mainScope.launch { WebActivity.closeCocosGameLoading() }
            }
            //  获取机型
            15 -> {
                var systemModel: String = SystemUtil.getSystemModel()
                // The model string goes back in backValue.
                returnResult.data = ReturnData(0, backValue = systemModel)

                callUnity(returnResult)
            }
            // 震动
            16 -> {
                val curActivity: Activity = curActivity() ?: return
                val milliseconds = jsonObject.optLong("duration")
                // A missing, zero or negative duration leaves the device still. This command never
                // replies.
                if (milliseconds > 0) {
                    VibatorUtils.vibrate(curActivity, milliseconds)
                }
            }

            //打开聊天输入框
            17 -> {
                mainScope.launch {
                    val curActivity = curActivity()
                    // The dialog needs a FragmentActivity's fragment manager, so any other current
                    // activity makes this a no-op.
                    if (curActivity !is FragmentActivity) return@launch

                    val isClose = jsonObject.optBoolean("isClose")
                    if (isClose) {
                        // Closing dismisses the last dialog kept in the field. If none was opened,
                        // the safe call does nothing.
                        inputBoxCommentDialog?.dismiss()
                        return@launch
                    }
                    curActivity.supportFragmentManager.beginTransaction().apply {
                        // The new dialog is stored in the field so that a later isClose command
                        // can dismiss it. It receives the whole data object as its "dataJson"
                        // argument.
                        inputBoxCommentDialog = InputBoxCommentDialog().apply {
                            arguments = Bundle().apply {
                                putString("dataJson", jsonObject.toString())
                            }
                        }
                        add(inputBoxCommentDialog!!, "inputBoxCommentDialog")
                    }.commitAllowingStateLoss()
                }
            }
            //获取mac地址
            18 -> {
                // getNewMac is called twice, filling both filePath and deviceId with its result,
                // next to the model and system version.
                returnResult.data = ReturnData(
                    0,
                    filePath = DeviceUtils.getNewMac(),
                    systemModel = SystemUtil.getSystemModel(),
                    systemVersion = SystemUtil.getSystemVersion(),
                    deviceId = DeviceUtils.getNewMac()
                )
                callUnity(returnResult)
            }
            //清理本地数据
            19 -> {
                // Stored preferences are cleared without a reply.
                SPDataStaticUtils.clear()
            }
            //保存图片到相册
            21->{
                val localPath = jsonObject.optString("LocalPath")
                val activity = curActivity() ?: return
                // The application context is used for the save, and the result callback replies
                // with 0 on success or -1 on failure.
                BitmapUtil.saveImageRes2AlbumByFilePath(
                    activity.applicationContext,
                    localPath,
                    object : BitmapUtil.OnResultCallback {
                        override fun onSuccess() {
                            returnResult.data = ReturnData(0, description = "保存成功")
                            callUnity(returnResult)
                        }
                        override fun onFailure() {
                            returnResult.data = ReturnData(-1, description = "保存失败")
                            callUnity(returnResult)
                        }
                    })
            }
            //设备信息
            22 -> {
                val type = jsonObject.optInt("type")
                val hardwareInfo = HardwareInfoUtil.getInfoType(type)
                // The requested type is echoed inside the data as backType, and isBack carries the
                // helper's isSync flag.
                returnResult.data = ReturnData(
                    0,
                    backValue = hardwareInfo.value,
                    backType = type,
                    isBack = hardwareInfo.isSync
                )
                callUnity(returnResult)
            }
        }
    }

    /**
     * The last input dialog opened by command 17. It is read and written only inside that
     * command's mainScope coroutines, and each open replaces the earlier reference.
     */
    private var inputBoxCommentDialog: InputBoxCommentDialog? = null

    /**
     * Replies the chosen media as MediaData; the album branch and TransparentActivity's camera both
     * answer this way.
     */
    fun sendMedia(returnResult: ReturnResult, mediaList: List<LocalMedia>) {
        // The list is sized to the input up front. An empty input still sends a reply with code 0
        // and an empty mediaDataArr.
        val mediaDataList: ArrayList<MediaData> = ArrayList(mediaList.size)
        mediaList.forEach { media ->
            val path =
                PictureSelectorUtil.getAvailablePicPath(media)!!

            val width = media.width
            val height = media.height
            val suffix = path.postSuffix()
            val size = media.size

            // The MD5 is computed from the file at that path, so every item is read from storage
            // before the reply is sent.
            val md5 = path.fileMd5()

            // The kind is taken from the MIME prefix. For example, "image/png" gives 0,
            // "video/mp4" gives 1, and "audio/mpeg" or a null mimeType gives -1.
            val type = media.mimeType?.let { mimeType ->
                when {
                    mimeType.startsWith("image") -> 0
                    mimeType.startsWith("video") -> 1
                    else -> -1
                }
            } ?: -1


            mediaDataList.add(
                MediaData(
                    type,
                    path,
                    width,
                    height,
                    suffix,
                    size,
                    md5
                )
            )
        }
        returnResult.data =
            ReturnData(0, mediaDataArr = mediaDataList)
        // All items go out in one reply, after the whole list has been processed.
        callUnity(returnResult)
    }

    /**
     * Every reply in this object passes through here, and it is public, so other classes can send
     * on the same channel.
     */
    fun callUnity(returnResult: ReturnResult) {
        try {
            val json = GsonUtil.toJson(returnResult)
            GameSdk.log("return ---> $json")
            // UnitySendMessage takes the target GameObject name, the method to invoke on it and a
            // single string argument, which here is the Gson JSON of the ReturnResult.
            UnityPlayer.UnitySendMessage("Singleton_TW_SDKListener", "ReceviceNativeData", json)
        } catch (e: Exception) {
            // Serialisation or send failures are printed and swallowed, so a caller never sees an
            // error from a reply.
            e.printStackTrace()
        }
    }
}
