/*
 * Shows a web page in a WebView, configured from the extras that launchActivity puts on the
 * intent: an optional title bar, a login cookie, a parameter string pushed to the page, and a
 * Cocos-game mode that hides the header and shows a loading image. initView reads the extras,
 * configures the WebView, registers the JavaScript interfaces and loads the URL, and initListener
 * then wires the AndroidJs callback. Strings from main2Web, main2ActivityCallback and that
 * callback all reach the page through javaCallJsUrl. The companion keeps the newest instance's
 * WebView and loading image reachable until onDestroy. CustomWebChrome answers page file inputs
 * with camera capture once permissions are granted.
 */
package com.weldabex.gamesdk.ui.web

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.util.Patterns
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.bridge.UnityBridgeHelper
import com.weldabex.gamesdk.data.H5ParamsBean
import com.weldabex.gamesdk.ui.pop.BasePermissionPop
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.GsonUtil
import com.weldabex.gamesdk.utils.faceverify.JSCertifyBean
import com.weldabex.gamesdk.utils.toastShort

import java.io.File

import org.json.JSONObject

/**
 * 内嵌WebView Activity
 */
open class WebActivity : MultipleProcessActivity() {
    /**
     * Static references to the views of the most recently initialized instance, so callers without
     * the activity can reach its WebView or hide its loading image; onDestroy sets them back to
     * null.
     */
    companion object {
        // cocos游戏加载页的加载遮罩
        private var exposeIvGameLoading: ImageView? = null

        // webView
        private var exposeWebView: WebView? = null

        /**
         * 入口方法
         */
        fun launchActivity(
            webUrl: String? = null, //要打开的url
            webPageTitle: String? = null, //要打开的webPageTitle
            popType: Int = 0, //打开类型 0:显示标题栏
            userCookie: String? = null, //登陆后给H5设置的cookie
            h5Params: String? = null, //Unity给web触发的参数回调
            isCocosGame: Boolean = false, //是否CocosGame
            cocosLoadingPicPath: String? = null, //Cocos游戏加载图路径
        ) {
            // The intent is built on the application context, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which is set below.
            // cocosLoadingPicPath is only read in initView when isCocosGame is true.
            val intent = Intent(AppContext.context, WebActivity::class.java)
            intent.putExtra("webUrl", webUrl) //要打开的url
            intent.putExtra("webPageTitle", webPageTitle) //标题
            intent.putExtra("popType", popType) //打开类型
            intent.putExtra("userCookie", userCookie)  //登陆后给H5设置的cookie
            intent.putExtra("h5Params", h5Params)  //Unity给web触发的参数回调
            intent.putExtra("isCocosGame", isCocosGame)  //是否CocosGame
            intent.putExtra("cocosLoadingPicPath", cocosLoadingPicPath)  //Cocos游戏加载图路径
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContext.context.startActivity(intent)
        }

        fun webView(): WebView? {
            return exposeWebView
        }

        //关闭cocos游戏加载画面
        fun closeCocosGameLoading() {
            // The call is skipped when no instance has run initView yet or the last one was
            // destroyed.
            exposeIvGameLoading?.visibility = View.GONE
        }
    }

    //js交互
    private val androidJs = AndroidJs()
    /**
     * Registered under the name CocosWebBridge only in Cocos-game mode; androidJs is always
     * registered.
     */
    private val cocosWebBridgeJs = CocosWebBridgeJs()

    /**
     * All four values are copied from the intent in initView; h5Params is sent to the page again
     * after each finished page load.
     */
    private var h5Params: String? = null//Unity给web触发的参数回调
    private var userCookie: String? = null  //登陆后给H5设置的cookie
    private var webPageTitle: String? = null
    private var webUrl: String? = null  //要打开的url

    //header
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    protected lateinit var toolbar: View
    protected lateinit var statusBar: View
    protected var webView: WebView? = null
    private lateinit var ivGameLoading: ImageView

    //游戏相关-参数
    protected var popType: Int = 0//打开类型
    protected var isCocosGame: Boolean = false
    protected var cocosLoadingPicPath: String? = null//加载图路径

    /**
     * Sends request code 10000, the same code that main2ActivityCallback handles by storing
     * netEnv.
     */
    override fun onServiceConnected() {
        //同步网络环境
        UnityBridgeHelper.unity2Main(10000)
    }

    override fun main2Web(params: String?) {
        // A null params becomes the text "null" through the template, and loadUrl runs on the UI
        // thread as WebView calls require.
        runOnUiThread { webView?.loadUrl(javaCallJsUrl("$params")) }
    }

    private fun javaCallJsUrl(params: String): String {
        // JSONObject.quote escapes the text and wraps it in double quotes, so the page always gets
        // one string argument; for example, {"a":1} becomes javascript:javaCallJs("{\"a\":1}").
        return "javascript:javaCallJs(${JSONObject.quote(params)})"
    }

    override fun main2ActivityCallback(methodType: Int, params: String?) {
        runOnUiThread {
            // Null or empty params yield an empty object; any other text that is not a JSON object
            // makes JSONObject throw here on the UI thread.
            val paramsJson = if (params.isNullOrEmpty()) JSONObject() else JSONObject(params)
            when (methodType) {
                10000 -> {
                    // optInt returns 0 when netEnv is missing.
                    AppContext.netEnv = paramsJson.optInt("netEnv")
                }
                // Passes the raw string to the 55100 branch set up in initListener; before
                // initListener runs, jsCallback is null and the call does nothing.
                10001, 10002 -> androidJs.jsCallback?.invoke(55100, "$params")
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.sdk_activity_web
    }

    override fun initView() {
        ivBack = findViewById(R.id.ivBack)
        tvTitle = findViewById(R.id.tvTitle)
        toolbar = findViewById(R.id.toolbar)
        statusBar = findViewById(R.id.statusBar)
        webView = findViewById(R.id.webView)
        ivGameLoading = findViewById(R.id.ivGameLoading)
        // A transparent background lets the views behind the WebView, such as the loading image,
        // show through while the page draws.
        webView?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //沉浸式状态栏
        ImmersionBar.with(this).statusBarView(statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()

        //获取传入的参数值
        webUrl = intent.getStringExtra("webUrl")
        webPageTitle = intent.getStringExtra("webPageTitle")
        userCookie = intent.getStringExtra("userCookie")
        h5Params = intent.getStringExtra("h5Params")
        popType = intent.getIntExtra("popType", 0)
        isCocosGame = intent.getBooleanExtra("isCocosGame", false)

        val webSettings = webView?.settings
        //添加ispop字段，给网页判断
        webSettings?.run {
            // The marker is always ispop=0, whatever popType is.
            userAgentString = "${userAgentString} ispop=0"
        }

        //滚动条覆盖在内容之上
        webView?.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webSettings?.javaScriptEnabled = true//打开js交互
        webSettings?.domStorageEnabled = true//开启本地DOM存储
        // Mixed-content mode is set only above API 21.
        if (Build.VERSION.SDK_INT > 21) {
            // A secure page may show http images and media, as browsers do, but loads no http script.
            webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // Together with LOAD_NO_CACHE, this makes each load go to the network instead of using
        // stored copies.
        webSettings?.setAppCacheEnabled(false)//应用缓存 清理缓存
        webSettings?.cacheMode = WebSettings.LOAD_NO_CACHE//缓存模式 清理缓存
        webSettings?.mediaPlaybackRequiresUserGesture = false //可以自动播放视频

        // 加载前端页面
        webView?.addJavascriptInterface(androidJs, "AndroidJs")
        webUrl?.let {
            // The URL is loaded only when the extra was present, and before the WebViewClient and
            // cookie below are set.
            webView?.loadUrl(webUrl!!)
        }
        // 把webView给它
        exposeWebView = webView
        // 把loading图给它
        exposeIvGameLoading = ivGameLoading

        if (isCocosGame) {
            // 去掉头部布局
            statusBar.visibility = View.GONE
            toolbar.visibility = View.GONE

            // 加载Cocos的交互方法
            webView?.addJavascriptInterface(cocosWebBridgeJs, "CocosWebBridge")

            // 显示加载图
            cocosLoadingPicPath = intent.getStringExtra("cocosLoadingPicPath")
            // Any missing path, missing file, undecodable file (decodeFile returns null) or
            // exception falls back to the same bundled drawable, so the loading view always has an
            // image.
            if (!cocosLoadingPicPath.isNullOrEmpty() && File(cocosLoadingPicPath!!).exists()) {
                try {
                    val mBitmap = BitmapFactory.decodeFile(cocosLoadingPicPath)
                    if (mBitmap == null) {
                        ivGameLoading.setImageResource(R.drawable.sdk_ic_video_cover_horizontal)
                    } else {
                        ivGameLoading.setImageBitmap(mBitmap)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ivGameLoading.setImageResource(R.drawable.sdk_ic_video_cover_horizontal)
                }
            } else {
                ivGameLoading.setImageResource(R.drawable.sdk_ic_video_cover_horizontal)
            }

        } else {
            // Outside Cocos mode, the toolbar is shown only for popType 0; the title is shown now
            // only if one was passed, otherwise onPageFinished may fill it in.
            toolbar.visibility = if (popType == 0) View.VISIBLE else View.GONE
            if (!webPageTitle.isNullOrEmpty()) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = webPageTitle
            }
        }

        //同步cookie
        syncCookie(".sdkhost.example")

        //WebViewClient主要帮助WebView处理各种通知、请求事件
        webView?.webViewClient = object : WebViewClient() {
            // Runs on every finished load, including later navigations inside the WebView, so both
            // the title and h5Params are applied again each time.
            override fun onPageFinished(view: WebView?, url: String?) {//页面加载完成
                super.onPageFinished(view, url)
                if (webPageTitle.isNullOrEmpty()) {//从H5获取title
                    val title = view?.title
                    if (!title.isNullOrEmpty() && !Patterns.WEB_URL.matcher(title).matches()) {
                        tvTitle.visibility = View.VISIBLE
                        tvTitle.text = title
                    }
                }

                //直接把参数通过js告诉链接
                if (!h5Params.isNullOrEmpty()) {
                    view?.loadUrl(javaCallJsUrl("$h5Params"))
                }
            }
        }

        //WebChromeClient主要辅助WebView处理JavaScript的对话框、网站图标、网站标题、加载进度等
        webView?.webChromeClient = CustomWebChrome(this)
    }

    override fun initListener() {
        // Codes arriving from the page (or forwarded by main2ActivityCallback): 11 closes the
        // activity, and 55100 parses the message as JSCertifyBean, wraps it in H5ParamsBean with
        // type 178 and sends its JSON back to the page. Other codes are ignored.
        androidJs.jsCallback = { type: Int, msgStr: String ->
            when (type) {
                11 -> {//退出H5页面
                    finish()
                }
                //接受人脸识别后的数据
                55100 -> {
                    val livingJS = GsonUtil.fromJson(msgStr, JSCertifyBean::class.java)
                    val faceDataJS = H5ParamsBean(178, livingJS)
                    webView?.loadUrl(javaCallJsUrl(GsonUtil.toJson(faceDataJS)))
                }
            }
        }

        // AndroidJs receives the activity and WebView only here, after initView has created the
        // WebView.
        androidJs.curActivity = this
        androidJs.webView = webView

        // The back button finishes first and then reports -1 through AndroidJs.webCallUnity.
        ivBack.setOnClickListener {
            finish()
            //回退统计网页界面走的方法
            AndroidJs.webCallUnity(-1)
        }
    }

    /**
     * 同步一下Cookie
     */
    private fun syncCookie(url: String) {
        // Cookie failures are printed and swallowed, so a failure here never stops the page from
        // loading.
        try {
            CookieSyncManager.createInstance(this)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setCookie(url, userCookie)
            CookieSyncManager.getInstance().sync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removing child views before destroy, then clearing both the field and the companion
     * references, keeps this destroyed WebView out of reach for later callers of webView().
     */
    override fun onDestroy() {
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        exposeWebView = null
        exposeIvGameLoading = null
        super.onDestroy()
    }

    /**
     * Only the activity given to the constructor is used, both for permission prompts and for the
     * picture selector.
     */
    class CustomWebChrome(private val curActivity: AppCompatActivity) : WebChromeClient() {
        private var fileSelectCallback: ValueCallback<Array<Uri>>? = null

        /**
         * Supplies a 1x1 bitmap as the poster for video elements; if creating it throws, the
         * platform default is used.
         */
        override fun getDefaultVideoPoster(): Bitmap? {
            return try {
                //获取webView自定义视频播放的时候网络图片加载处理
                Bitmap.createBitmap(
                    1, 1, Bitmap.Config.ARGB_8888
                )
            } catch (e: Exception) {
                super.getDefaultVideoPoster()
            }
        }

        /**
         * Returning true commits to delivering exactly one value to filePathCallback; every branch
         * below ends in either a selected Uri or onReceiveValue(null), so the page's file input is
         * always released.
         */
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Without both a callback and params there is nothing to answer, so the platform
            // default handles the call.
            if (filePathCallback == null || fileChooserParams == null) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
            this.fileSelectCallback = filePathCallback
            val acceptType = fileChooserParams.acceptTypes
            var tempType = ""
            for (s in acceptType.indices) {
                tempType += ("${acceptType[s]};")
            }
            tempType = if (tempType.isNotEmpty()) {
                tempType.substring(0, tempType.length - 1)
            } else {
                "*/*"
            }
            // Camera and both storage permissions must all be granted before capture is offered;
            // otherwise a prompt explains the request first.
            if (XXPermissions.isGranted(
                    curActivity,
                    arrayOf(
                        Permission.CAMERA,
                        Permission.WRITE_EXTERNAL_STORAGE,
                        Permission.READ_EXTERNAL_STORAGE
                    )
                )
            ) {
                selectResult(tempType, fileSelectCallback)
            } else {
                BasePermissionPop(curActivity, {
                    //点击申请权限
                    XXPermissions.with(curActivity)
                        .permission(
                            arrayOf(
                                Permission.CAMERA,
                                Permission.WRITE_EXTERNAL_STORAGE,
                                Permission.READ_EXTERNAL_STORAGE
                            )
                        ).request { _, all ->
                            if (all) {
                                // The request callback reports all=true only when every listed
                                // permission was granted; a partial grant takes the rejection
                                // path.
                                selectResult(tempType, fileSelectCallback)
                            } else {
                                fileSelectCallback?.onReceiveValue(null)
                                "拒绝权限,无法进行上传文件...".toastShort()
                            }
                        }
                }, {
                    //点击取消
                    fileSelectCallback?.onReceiveValue(null)
                    "拒绝权限,无法进行上传文件...".toastShort()
                }).showPopupWindow()
            }
            // Also returned while the permission prompt is still open, because the callback is
            // answered later from there.
            return true
        }

        private fun selectResult(
            tempType: String,
            fileSelectCallback: ValueCallback<Array<Uri>>?
        ) {
            when (tempType) {
                "image/*" -> {
                    PictureSelector.create(curActivity).openCamera(SelectMimeType.ofImage())
                        .forResult(object :
                            OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                // Only the first captured item is returned; its path is parsed as
                                // a Uri, and a null or empty result list yields null.
                                result?.getOrNull(0)?.let {
                                    fileSelectCallback?.onReceiveValue(arrayOf(Uri.parse(it.path)))
                                } ?: fileSelectCallback?.onReceiveValue(null)
                            }

                            override fun onCancel() {
                                fileSelectCallback?.onReceiveValue(null)
                            }
                        })
                }

                "video/*" -> {
                    // Same flow as the image branch, but the camera records video instead.
                    PictureSelector.create(curActivity).openCamera(SelectMimeType.ofVideo())
                        .forResult(object :
                            OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia>?) {
                                result?.getOrNull(0)?.let {
                                    fileSelectCallback?.onReceiveValue(arrayOf(Uri.parse(it.path)))
                                } ?: fileSelectCallback?.onReceiveValue(null)
                            }

                            override fun onCancel() {
                                fileSelectCallback?.onReceiveValue(null)
                            }
                        })
                }

                else -> fileSelectCallback?.onReceiveValue(null)
            }
        }
    }
}
