/*
 * Gathers the SDK's entry points for a host game behind one object. These cover setup of
 * networking, one-key login, Umeng sharing and the AppLog and BDConvert attribution libraries,
 * then login, web pages, payments, youth mode, album, camera, sharing, SVGA playback, permissions
 * and system bars. Init data lives in one saved field whose setter also copies netEnv into
 * AppContext, so getSdkInitData returns real values only after initPre, initSdk, initNet or
 * initPreUMen. Most UI actions hop onto mainScope and act on the current activity, ending early or
 * failing through a callback when there is none. Payments first ask the backend through
 * NetApiService, then hand the returned order to PayManager.
 */
package com.weldabex.gamesdk

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bytedance.ads.convert.BDConvert
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.weldabex.gamesdk.common.net.NetManager
import com.weldabex.gamesdk.common.net.core.BaseResp
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.common.net.imp.HttpBaseInfo
import com.weldabex.gamesdk.data.SdkInitData
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.soucelib.dialogpicker.DatePickerDialog
import com.weldabex.gamesdk.soucelib.dialogpicker.DefaultDataBean
import com.weldabex.gamesdk.ui.TransparentActivity
import com.weldabex.gamesdk.ui.login.WelcomeLoginActivity
import com.weldabex.gamesdk.ui.pop.PrivacyProtocolPop
import com.weldabex.gamesdk.ui.pop.YoungDayPop
import com.weldabex.gamesdk.ui.pop.YoungDayVerifyPopActivity
import com.weldabex.gamesdk.ui.verify.VerifyActivity
import com.weldabex.gamesdk.ui.web.TransWebActivity
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.ui.young.YoungActivity
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.AppManager
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.curActivity
import com.weldabex.gamesdk.utils.giftanim.GiftAnimPlayUtil
import com.weldabex.gamesdk.utils.login.OneKeyLogin
import com.weldabex.gamesdk.utils.login.UMenInitManager
import com.weldabex.gamesdk.utils.pay.IPayCallback
import com.weldabex.gamesdk.utils.pay.PayManager
import com.weldabex.gamesdk.utils.pay.WeChatPayData
import com.weldabex.gamesdk.utils.picselector.CompressEngine
import com.weldabex.gamesdk.utils.picselector.CropEngine
import com.weldabex.gamesdk.utils.picselector.GlideEngine
import com.weldabex.gamesdk.utils.picselector.PictureSelectorUtil
import com.tencent.tauth.Tencent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * MainScope runs launched blocks on the Android main thread, which is why the view and activity
 * work below goes through it.
 */
val mainScope = MainScope()

/**
 * Top-level vals compile to a getter named getMainScope, which would clash with this function on
 * the JVM, so Java sees this function as mainScopeOf.
 */
@JvmName("mainScopeOf")
fun getMainScope() = mainScope

object GameSdk {

    /**
     * The setter keeps AppContext.netEnv in step on every write, with null mapping to 0, so every
     * init path that assigns here also switches the global environment.
     */
    private var savedSdkInitData: SdkInitData? = null
        set(value) { field = value; AppContext.netEnv = value?.netEnv ?: 0 }
    /**
     * Nullable view for callers that must tell "never initialised" apart from defaults; the
     * JvmName keeps its Java getter from clashing with getSdkInitData below.
     */
    @get:JvmName("getSdkInitDataOrNull")
    val sdkInitData: SdkInitData? get() = savedSdkInitData
    /**
     * Never returns null: before any init it builds a fresh SdkInitData on each call, so values
     * set on that fallback object are not kept.
     */
    fun getSdkInitData(): SdkInitData {
        return savedSdkInitData ?: SdkInitData()
    }

    /**
     * 预先保存SDK初始化参数
     */
    @JvmStatic
    fun initPre(initData: SdkInitData) {
        // Stores only, starting no library, so NetManager still needs initSdk or initNet before
        // requests are made.
        savedSdkInitData = initData
    }

    /**
     * 初始化SDK（网络框架、一键登录、友盟、抖音应用归因）
     */
    @JvmStatic
    @Throws(IllegalAccessException::class)
    fun initSdk(initData: SdkInitData) {
        // Saving first means the getSdkInitData calls below see initData itself rather than a
        // default object.
        savedSdkInitData = initData
        /** 初始化【网络框架】 */
        getSdkInitData().apply {
            // netEnv is passed on so NetManager.init installs product domains for 0 and test
            // domains for any other value.
            NetManager.init(HttpBaseInfo(isLogger, netEnv, appPlatform, appChannel))
        }
        /** 初始化【一键登录】*/
        OneKeyLogin.init(AppContext.context, "YOUR_ONE_KEY_LOGIN_APP_ID",
            object : OneKeyLogin.InitListener {
                // Pre-login settings and the phone-info prefetch run only after a successful init;
                // onFailure does nothing, and login still calls flushPhoneInfo on its own.
                override fun onSuccess() {
                    OneKeyLogin.setTimeOutForPreLogin(6)
                    log("OneLogin Init Success")
                    OneKeyLogin.getPhoneInfo(null)
                }

                override fun onFailure(code: Int, result: String?) {
                }

            })
        // Umeng is pre-initialised and then fully initialised back to back, with the channel read
        // from the APK, before QQ and WeChat keys are registered under this app's package name.
        UMenInitManager.preInit(
            AppContext.context, initData.umsocialKey, AppUtil.getApkChannel()
        )
        UMenInitManager.init(AppContext.context, initData.umsocialKey, AppUtil.getApkChannel())
        UMenInitManager.configQQZone(
            initData.qqAppId, initData.qqAppSecret, AppContext.context.packageName
        )
        UMenInitManager.configWeChat(
            initData.wechatAppId, initData.wechatAppSecret, AppContext.context.packageName
        )
        /**【抖音】应用归因 */
        getSdkInitData().apply {
            // At this point the saved data is initData, so attribution uses the caller's app id
            // and channel.
            initDouYinAppConvert(this)
        }
    }

    /**
     * Same network setup as in initSdk, without login, sharing or attribution, for hosts that
     * start those parts separately.
     */
    @JvmStatic
    @Throws(IllegalAccessException::class)
    fun initNet(initData: SdkInitData) {
        savedSdkInitData = initData
        /** 初始化【网络框架】 */
        getSdkInitData().apply {
            NetManager.init(HttpBaseInfo(isLogger, netEnv, appPlatform, appChannel))
        }
    }

    /**
     * initData is neither read nor saved; only the one-key login library starts, with the same
     * callbacks as in initSdk.
     */
    @JvmStatic
    fun initShanYanLogin(initData: SdkInitData) {
        /** 初始化【一键登录】*/
        OneKeyLogin.init(AppContext.context, "YOUR_ONE_KEY_LOGIN_APP_ID",
            object : OneKeyLogin.InitListener {
                override fun onSuccess() {
                    OneKeyLogin.setTimeOutForPreLogin(6)
                    log("OneLogin Init Success")
                    OneKeyLogin.getPhoneInfo(null)
                }

                override fun onFailure(code: Int, result: String?) {
                }

            })
    }


    /**
     * Unlike initUMen, this saves initData, so it also resets AppContext.netEnv.
     */
    @JvmStatic
    fun initPreUMen(initData: SdkInitData) {
        savedSdkInitData = initData
        UMenInitManager.preInit(
            AppContext.context,
            initData.umsocialKey, AppUtil.getApkChannel()
        )
    }


    /**
     * 初始化友盟社会化分享
     */
    @JvmStatic
    fun initUMen(initData: SdkInitData) {
        // Does not save initData, so getSdkInitData is unaffected by this call.
        UMenInitManager.init(
            AppContext.context, initData.umsocialKey, AppUtil.getApkChannel()
        )
        UMenInitManager.configQQZone(
            initData.qqAppId, initData.qqAppSecret, AppContext.context.packageName
        )
        UMenInitManager.configWeChat(
            initData.wechatAppId, initData.wechatAppSecret, AppContext.context.packageName
        )
    }


    /**
     * 刷新一键登录取号信息后打开登录界面
     */
    @JvmStatic
    fun login() {
        // The login screen opens only from flushPhoneInfo's callback, so it waits for that refresh
        // and receives the result as the oneLoginInfo extra.
        mainScope.launch {
            OneKeyLogin.flushPhoneInfo(4000) { oneLoginInfo ->
                val intent = Intent(AppContext.context, WelcomeLoginActivity::class.java)
                intent.putExtra("oneLoginInfo", oneLoginInfo)
                // NEW_TASK is required because the start goes through the application context, not
                // an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                AppContext.context.startActivity(intent)
            }
        }
    }

    /**
     * 打开H5界面
     *
     * popType 为3或4时使用透明H5界面，其他使用普通H5界面
     */
    @JvmStatic
    @JvmOverloads
    fun openWebView(
        webUrl: String?,
        webPageTitle: String = "",
        popType: Int = 0,
        userCookie: String? = null,
        h5Params: String? = null,
        isCocosGame: Boolean = false,
        cocosLoadingPicPath: String? = null,
    ) {
        mainScope.launch {
            // Types 3 and 4 use the transparent page, which alone receives the current netEnv; for
            // example, popType 0 with defaults opens WebActivity with an empty title and no
            // cookie.
            if (popType == 3 || popType == 4) {
                TransWebActivity.launchActivity(
                    webUrl,
                    webPageTitle,
                    popType,
                    userCookie,
                    h5Params,
                    isCocosGame,
                    cocosLoadingPicPath,
                    getSdkInitData().netEnv
                )
            } else {
                WebActivity.launchActivity(
                    webUrl,
                    webPageTitle,
                    popType,
                    userCookie,
                    h5Params,
                    isCocosGame,
                    cocosLoadingPicPath
                )
            }
        }
    }

    /**
     * 微信支付
     */
    @JvmStatic
    fun wechatPay(aid: Int, typeId: Int, extends: String, payCallback: IPayCallback) {
        // Runs in two steps, first the backend order request and then the WeChat client through
        // PayManager; a transport failure reports code 1 without reaching PayManager.
        mainScope.launch {
            val apiService = NetApiService.create()
            when (val httpResult = apiService.wechatPay(aid, typeId, extends)) {
                is HttpResult.Failure -> {
                    payCallback.onFailure(1, "支付失败")
                }

                is HttpResult.Success -> {
                    // Generic types are erased at run time, so this cast checks only BaseResp; the
                    // data field holds whatever the converter produced.
                    val baseResp =
                        httpResult.response as BaseResp<WeChatPayData>
                    // When the server rejects the order, its own code and message reach the
                    // caller, with a generic text if message is null.
                    if (baseResp.isOk()) {
                        PayManager.payWeChat(
                            curActivity(),
                            baseResp.data,
                            object : IPayCallback {
                                override fun onSuccess() {
                                    payCallback.onFailure(0, "支付成功")
                                }

                                override fun onFailure(errorCode: Int, message: String) {
                                    payCallback.onFailure(errorCode, message)
                                }
                            })
                    } else {
                        payCallback.onFailure(
                            baseResp.code,
                            baseResp.message ?: "支付失败"
                        )
                    }
                }

            }
        }
    }

    /**
     * 支付宝支付
     */
    @JvmStatic
    fun aliPay(aid: Int, typeId: Int, extends: String, payCallback: IPayCallback) {
        // Same flow as wechatPay, except that the order payload is a String handed to
        // PayManager.payAli.
        mainScope.launch {
            val apiService = NetApiService.create()
            when (val httpResult = apiService.aliPay(aid, typeId, extends)) {
                is HttpResult.Failure -> {
                    payCallback.onFailure(1, "支付失败")
                }

                is HttpResult.Success -> {
                    val baseResp =
                        httpResult.response as BaseResp<String>
                    if (baseResp.isOk()) {
                        PayManager.payAli(
                            curActivity(),
                            baseResp.data,
                            object : IPayCallback {
                                override fun onSuccess() {
                                    payCallback.onFailure(0, "支付成功")
                                }

                                override fun onFailure(errorCode: Int, message: String) {
                                    payCallback.onFailure(errorCode, message)
                                }
                            })
                    } else {
                        payCallback.onFailure(
                            baseResp.code,
                            baseResp.message ?: "支付失败"
                        )
                    }
                }

            }
        }
    }

    /**
     * 咚币支付
     */
    fun ddCoinPay(aid: Int, iPayCallback: IPayCallback) {
        // Settled by the server alone: an ok response is the payment, so onSuccess fires with no
        // client pay step. Without JvmStatic, Java must reach this through GameSdk.INSTANCE.
        mainScope.launch {
            val apiService = NetApiService.create()
            when (val httpResult = apiService.ddCoinPay(aid)) {
                is HttpResult.Failure -> {
                    iPayCallback.onFailure(1, "支付失败")
                }

                is HttpResult.Success -> {
                    val baseResp =
                        httpResult.response as BaseResp<Any>
                    if (baseResp.isOk()) {
                        iPayCallback.onSuccess()
                    } else {
                        iPayCallback.onFailure(
                            baseResp.code,
                            baseResp.message ?: "支付失败"
                        )
                    }
                }

            }
        }
    }


    /**
     * 隐私协议
     */
    @JvmStatic
    fun showPrivacyProtocolPop(onAgree: () -> Unit, onNotAgree: () -> Unit) {
        // The activity is read before launching, so with none in front the call returns and
        // neither onAgree nor onNotAgree fires.
        val curActivity = curActivity() ?: return
        mainScope.launch {
            PrivacyProtocolPop(
                curActivity, onAgree, onNotAgree
            ).showPopupWindow()
        }
    }

    /**
     * 进入青少年
     * youngSwitch 2弹窗，3天数验证界面，4验证界面，其他进入青少年模式界面
     */
    fun openYoungMode(youngSwitch: Int, havePassword: Int, force: Int) {
        // With no current activity the call returns and nothing opens.
        val curActivity = curActivity() ?: return
        mainScope.launch {
            // Cases 2 and 3 attach to the current activity, while 4 and the default start from the
            // application context and so need NEW_TASK. For example, youngSwitch 1 opens
            // YoungActivity with the youngSwitch and havePassword extras; force reaches only cases
            // 2 and 3.
            when (youngSwitch) {
                2 -> {
                    YoungDayPop(curActivity, youngSwitch, havePassword, force).showPopupWindow()
                }

                3 -> {
                    val intent = Intent(curActivity, YoungDayVerifyPopActivity::class.java).apply {
                        putExtra("force", force)
                    }
                    curActivity.startActivity(intent)
                }

                4 -> {
                    val intent = Intent(AppContext.context, VerifyActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    AppContext.context.startActivity(intent)
                }

                else -> {
                    val intent = Intent(AppContext.context, YoungActivity::class.java).apply {
                        putExtra("youngSwitch", youngSwitch)
                        putExtra("havePassword", havePassword)
                    }
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    AppContext.context.startActivity(intent)
                }
            }
        }
    }


    /**
     * 日志打印
     */
    @JvmStatic
    fun log(msg: String) {
        // Both overloads log at error level whatever the content; this one uses the fixed tag
        // GameSdk.
        Log.e("GameSdk", msg)
    }

    /**
     * 日志打印
     */
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /**
     * 打开相册
     * isAllowVideo 是否允许视频
     * isAllowImage 是否允许图片
     * isAllowCrop是否允许裁剪
     */
    fun openAlbum(
        isAllowVideo: Boolean,
        isAllowImage: Boolean,
        isAllowCrop: Boolean,
        imageCount: Int,
        onCallback: (List<LocalMedia>) -> Unit
    ) {
        mainScope.launch {
            val curActivity = curActivity()
            // An empty list answers both a missing activity and a cancel, so callers get a result
            // rather than silence in those cases.
            if (curActivity == null) {
                onCallback.invoke(listOf())
                return@launch
            }
            // Both flags false falls back to ofAll, the same as both true; for example, video
            // alone gives ofVideo.
            val mimeType = if (isAllowVideo && isAllowImage) {
                SelectMimeType.ofAll()
            } else if (isAllowVideo) {
                SelectMimeType.ofVideo()
            } else if (isAllowImage) {
                SelectMimeType.ofImage()
            } else {
                SelectMimeType.ofAll()
            }
            // imageCount becomes the selection cap; compression is always attached, the crop
            // engine only when isAllowCrop is set.
            PictureSelector.create(curActivity).openGallery(mimeType).setMaxSelectNum(imageCount)
                .setSelectorUIStyle(PictureSelectorUtil.isWeChatStyle(true))
                .setCompressEngine(CompressEngine())
                .apply {
                    if (isAllowCrop) {
                        setCropEngine(CropEngine())
                    }
                }.setImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(result: ArrayList<LocalMedia?>) {
                        // Null entries and media for which PictureSelectorUtil finds no usable
                        // path are dropped, so the list can be shorter than the selection, or even
                        // empty.
                        val list = result.filterNotNull().filter {
                            val picPath = PictureSelectorUtil.getAvailablePicPath(it)
                            !picPath.isNullOrEmpty()
                        }
                        onCallback.invoke(list)
                    }

                    override fun onCancel() {
                        onCallback.invoke(listOf())
                    }
                })
        }
    }

    /**
     * 打开相机
     */
    fun openCarme() {
        // Hands the work to TransparentActivity with Action set to openCarme; the method takes no
        // callback, so nothing returns through it.
        mainScope.launch {
            val intent = Intent(AppContext.context, TransparentActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("Action", "openCarme")
            AppContext.context.startActivity(intent)
        }
    }


    /**
     * 第三方分享
     */
    fun thirdShare(
        type: Int, picUrl: String, title: String,
        webUrl: String, desc: String, onSuccess: () -> Unit, onFailure: (Int, String?) -> Unit
    ) {
        mainScope.launch {
            // With no current activity the coroutine just ends and neither callback fires; types
            // outside 1 to 3 fail with -1 before any install check.
            val curActivity = curActivity() ?: return@launch
            if (type <= 0 || type > 3) {
                onFailure.invoke(-1, "不支持该方式分享")
                return@launch
            }
            // Every failure path reports -1, so callers can tell them apart only by the message.
            val allowShare = UMShareAPI.get(curActivity).isInstall(
                curActivity, getThirdSharePlatform(type)
            )
            if (allowShare) {
                val thumb = UMImage(curActivity, picUrl)
                val web = UMWeb(webUrl).apply {
                    setThumb(thumb)
                    setDescription(desc)
                    setTitle(title)
                }
                // Only the QQ route sets Tencent's permission-granted flag before the share
                // starts.
                if (getThirdSharePlatform(type) == SHARE_MEDIA.QQ) {
                    Tencent.setIsPermissionGranted(true)
                }
                // picUrl becomes the thumbnail and webUrl the link; onStart is ignored, a result
                // maps to onSuccess, and an error or a cancel maps to onFailure.
                ShareAction(curActivity)
                    .setPlatform(getThirdSharePlatform(type))
                    .withMedia(web)
                    .setCallback(object : UMShareListener {
                        override fun onResult(platform: SHARE_MEDIA?) {
                            onSuccess.invoke()
                        }

                        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                            onFailure.invoke(-1, "分享失败~")
                        }

                        override fun onCancel(platform: SHARE_MEDIA?) {
                            onFailure.invoke(-1, "分享被取消~")
                        }

                        override fun onStart(platform: SHARE_MEDIA?) {
                        }
                    }).share()
            } else {
                onFailure.invoke(-1, "未安装该方式分享")
            }
        }
    }

    /**
     * 1 maps to WeChat chat, 2 to WeChat moments and 3 to QQ; any other value falls back to
     * WeChat, though thirdShare rejects those first.
     */
    fun getThirdSharePlatform(type: Int): SHARE_MEDIA {
        return when (type) {
            1 -> {
                SHARE_MEDIA.WEIXIN
            }

            2 -> {
                SHARE_MEDIA.WEIXIN_CIRCLE
            }

            3 -> {
                SHARE_MEDIA.QQ
            }

            else -> {
                SHARE_MEDIA.WEIXIN
            }
        }
    }


    /**
     * 播放SVGA动画
     *
     * svgaPath 本地文件路径，或者http路径
     *
     * attrStr svga中的模板参数JSON，例如 {"img_1":"https://cdn.example/sample.png","text_1":"示例"}
     *
     * isFullScreen 是否全屏播放
     *
     * closeSvga 关闭Svga
     *
     * onPlayCallback (code,message)，播放异常时code为-1
     */

    fun playSvga(
        svgaPath: String,
        attrStr: String,
        isFullScreen: Boolean,
        svgaRatio: Double,
        isFit: Boolean,
        isCar: String?,
        closeSvga: Boolean,
        videoAppUrl: String? = null,
        videoType: Int = 0,
        videoSound: Int = 0,
        onPlayCallback: ((code: Int, message: String) -> Unit)? = null
    ) {
        mainScope.launch {
            // Uses AppManager's current activity rather than curActivity(), and treats a destroyed
            // activity as absent.
            val curActivity = AppManager.getAppManager().getCurrentActivity()
            log("curActivity -> ${curActivity}")
            log("curActivity.isDestroyed -> ${curActivity?.isDestroyed == true}")
            if (curActivity == null || curActivity.isDestroyed) {
                onPlayCallback?.invoke(-1, "播放异常")
                return@launch
            }
            // Playback needs a view with id unity_top_container inside the content view; without
            // one the callback gets -1 and nothing is drawn.
            val contentView = curActivity.findViewById<ViewGroup>(android.R.id.content)
            val frameLayout = contentView?.findViewById<FrameLayout>(R.id.unity_top_container)
            if (frameLayout == null) {
                onPlayCallback?.invoke(-1, "播放异常")
                return@launch
            }
            // closeSvga clears the container and returns without calling onPlayCallback, before
            // any change to layering.
            if (closeSvga) {
                frameLayout.removeAllViews()
                return@launch
            }
            // Raises the container to the top of its parent's drawing order only when a sibling
            // sits after it.
            if (!isViewToMost(frameLayout)) {
                frameLayout.bringToFront()
            }
            GiftAnimPlayUtil.play(
                curActivity,
                frameLayout,
                svgaPath,
                attrStr,
                isFullScreen,
                svgaRatio,
                isFit,
                isCar,
                videoAppUrl,
                videoType,
                videoSound,
                onPlayCallback
            )
        }
    }


    /**
     * True only when v is the last child of a ViewGroup parent; for example, index 2 of 3 children
     * gives true and index 0 gives false. A null v or a parent that is not a ViewGroup gives
     * false.
     */
    fun isViewToMost(v: View?): Boolean {
        if (v == null) {
            return false
        }
        val parent = v.parent
        if (parent is ViewGroup) {
            val size = parent.childCount
            if (parent.indexOfChild(v) == size - 1) { // 比较顺序
                return true
            }
        }
        return false
    }

    /**
     * 处理权限
     * tag 6 返回导航栏高度
     * state 1 查看 2 申请 其他 跳转权限设置页
     */
    fun addPermission(
        tag: Int,
        state: Int,
        onCallback: (Int, Int, Int, Int) -> Unit
    ) {
        // With no current activity no callback fires. The callback receives tag, state, a result
        // and a fourth value that is the navigation bar height for tag 6 and 0 otherwise.
        val curActivity = curActivity() ?: return
        if (tag == 6) {
            // Tag 6 skips all permission work and reports -1 for both state and result.
            onCallback(tag, -1, -1, ImmersionBar.getNavigationBarHeight(curActivity))
            return
        }
        // The permission sets depend on the value from AppUtil.getTargetSdk: 33 and above uses the
        // notification and split media permissions.
        val targetSdk = AppUtil.getTargetSdk(curActivity)
        GameSdk.log("targetSdk = $targetSdk")
        // Tags 1 to 5 map to notifications, media or storage, microphone, camera and overlay; for
        // example, tag 1 with a targetSdk of 32 gives an empty array.
        val permissions: Array<String> = when (tag) {
            1 -> {
                if (targetSdk >= 33) {
                    arrayOf("android.permission.POST_NOTIFICATIONS")
                } else {
                    arrayOf()
                }
            }

            2 -> {
                if (targetSdk >= 33) {
                    GameSdk.log("targetSdk = curAndroidSdkInt >= 33")
                    arrayOf(
                        "android.permission.READ_MEDIA_VIDEO",
                        "android.permission.READ_MEDIA_AUDIO",
                        "android.permission.READ_MEDIA_IMAGES"
                    )
                } else {
                    GameSdk.log("targetSdk = curAndroidSdkInt < 33")
                    arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                }
            }

            3 -> {
                arrayOf("android.permission.RECORD_AUDIO")
            }

            4 -> {
                arrayOf("android.permission.CAMERA")
            }

            5 -> {
                arrayOf("android.permission.SYSTEM_ALERT_WINDOW")
            }


            else -> {
                arrayOf()
            }
        }
        // An empty set, from an unknown tag or from tag 1 below 33, returns without a callback,
        // just as a missing activity does.
        if (permissions.isEmpty()) return
        when (state) {
            // State 1 only checks, reporting 1 when XXPermissions finds the whole set granted and
            // 0 otherwise.
            1 -> {
                onCallback.invoke(
                    tag,
                    state,
                    if (XXPermissions.isGranted(
                            AppContext.context,
                            permissions
                        )
                    ) 1 else 0,
                    0
                )
            }

            // onGranted can arrive with all false after a partial grant, so the result is 1 only
            // when all are granted; onDenied always reports 0.
            2 -> {
                XXPermissions.with(curActivity).permission(permissions)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String?>, all: Boolean) {
                            onCallback.invoke(
                                tag,
                                state,
                                if (all) 1 else 0,
                                0
                            )
                        }

                        override fun onDenied(permissions: List<String?>, never: Boolean) {
                            super.onDenied(permissions, never)
                            onCallback.invoke(
                                tag,
                                state,
                                0,
                                0
                            )
                        }

                    })
            }

            else -> {
                // Any other state opens the settings page for these permissions and gives no
                // callback.
                XXPermissions.startPermissionActivity(curActivity, permissions)
            }
        }
    }

    /**
     * 显示日期选择弹窗
     */
    fun dialog(year: Int, month: Int, day: Int) {
        val curActivity = AppManager.getAppManager().getCurrentActivity()
        DatePickerDialog.Builder(curActivity, DefaultDataBean(year, month, day))
            .setOnDateSelectedListener { values ->

                val format = SimpleDateFormat("yyyy")
                val currentYear = Integer.parseInt(format.format(Date()))

                val s = values[0]

            }.create().show()

    }

    /**
     * statusBarTextColor 0.浅色状态栏文字 1.深色状态栏文字
     */
    fun updateSystemBar(statusBarTextColor: Int) {
        // Only 0 and 1 act, and other values change nothing; both keep a white navigation bar with
        // fitsSystemWindows off and differ only in dark status text.
        mainScope.launch {
            val curActivity = curActivity() ?: return@launch
            if (statusBarTextColor == 0) {
                ImmersionBar.with(curActivity)
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(false)
                    .navigationBarColor(R.color.sdk_color_white)
                    .init()
            } else if (statusBarTextColor == 1) {
                ImmersionBar.with(curActivity)
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.sdk_color_white)
                    .init()
            }
        }
    }

    /**
     * Order matters: the config is built with autoStart off, AppLog is initialised, BDConvert is
     * set up, and only then does AppLog.start begin reporting.
     */
    fun initDouYinAppConvert(data: SdkInitData) {
        val config = InitConfig(data.douYinAppConvertAppId, data.appChannel)
        //指定接口请求的 uri
        config.setUriConfig(0)
        //关闭读取 IMEI 开关
        config.setImeiEnable(false)
        //启用自动追踪
        config.setAutoTrackEnabled(true)
        config.setEnablePlay(true)
        //关闭自动启动
        config.setAutoStart(false)
        // Set on AppLog before init, so it is in force from the first report.
        AppLog.setEncryptAndCompress(true)
        //初始化
        AppLog.init(AppContext.context, config)
        //初始化归因转化
        BDConvert.getInstance().init(AppContext.context)
        //启动 SDK
        AppLog.start()
    }


}
