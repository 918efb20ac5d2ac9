/*
 * Plays a gift animation inside the given FrameLayout and reports the outcome through an optional
 * (code, msg) callback, with 0 for completion and -1 for failure. When a video URL is given, an
 * AliYunGiftVideoManager plays it and that branch alone reports to the callback. The SVGA path is
 * still parsed and played in both cases, but its outcomes then go only to the log. For SVGA, the
 * attribute JSON becomes SvgaAttr entries and the file is decoded asynchronously by the shared
 * parser. On completion an SVGAImageView is built, sized, added to the container and started, and
 * it removes itself when it finishes.
 */
package com.weldabex.gamesdk.utils.giftanim

import android.app.Activity
import android.net.Uri
import android.text.TextPaint
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.data.svga.SvgaAttr
import com.weldabex.gamesdk.soucelib.svga.SVGACallback
import com.weldabex.gamesdk.soucelib.svga.SVGADrawable
import com.weldabex.gamesdk.soucelib.svga.SVGADynamicEntity
import com.weldabex.gamesdk.soucelib.svga.SVGAImageView
import com.weldabex.gamesdk.soucelib.svga.SVGAParser
import com.weldabex.gamesdk.soucelib.svga.SVGAVideoEntity
import com.weldabex.gamesdk.utils.ColorUtils
import com.weldabex.gamesdk.utils.DimensionUtil
import com.weldabex.gamesdk.utils.GsonUtil
import com.weldabex.gamesdk.utils.video.VideoListener

import java.io.File
import java.net.URL

/**
 * Holds no state of its own; each call creates its own manager, listener and view objects.
 */
object GiftAnimPlayUtil {

    /**
     * @param onPlayCallback ((code, msg) -> Unit)?
     */
    fun play(
        activity: Activity,
        svgaContainer: FrameLayout,
        svgaPath: String,
        attrStr: String,
        isFullScreen: Boolean,
        svgaRatio: Double,
        isFit: Boolean,
        isCar: String?,
        videoAppUrl: String? = null,
        videoType: Int = 0,
        videoSound: Int = 0,
        onPlayCallback: ((Int, String) -> Unit)? = null,
    ) {
        // Decides which branch owns the callback: when true, only the video listener reports, and
        // SVGA errors and completion are only logged.
        val isVideoAnim = !videoAppUrl.isNullOrEmpty()

        //阿里云视频播放
        if (isVideoAnim) {
            // A new manager is created for each call; its view is attached only once
            // onVideoStarted fires, and it is released on either completion or error.
            val aliYunGiftVideoManager = AliYunGiftVideoManager(
                activity,
                videoSound,
                svgaContainer,
                videoType,
                svgaRatio
            )
            // videoAppUrl is already known to be non-empty here; let only unwraps the nullable
            // type.
            videoAppUrl?.let {
                aliYunGiftVideoManager.startPlay(it, object : VideoListener {
                    override fun onPrepared() {}

                    override fun onVideoStarted() {
                        aliYunGiftVideoManager.attachToParentView()
                    }

                    override fun onComplete() {
                        if (isVideoAnim) {
                            onPlayCallback?.invoke(0, "播放完成")
                        }
                        aliYunGiftVideoManager.releasePlayerView()
                    }

                    override fun onVideoPaused() {}

                    override fun onError() {
                        if (isVideoAnim) {
                            onPlayCallback?.invoke(-1, "播放失败")
                        }
                        aliYunGiftVideoManager.releasePlayerView()
                    }

                    override fun onInfo(what: Int, extra: Int) {

                    }
                }, )
            }
        }


        //屏幕大小
        val screenWidth = DimensionUtil.screenWidth()
        // A parse failure does not stop playback. svgaAttrs becomes null, and the SVGA still plays
        // without dynamic attributes.
        val svgaAttrs = try {
            // A successful parse can still return an empty list, which is treated like null below
            // and gives no dynamic entity.
            GsonUtil.json2List(attrStr, SvgaAttr::class.java)
        } catch (e: Exception) {
            // Without video, the -1 is reported but decoding still goes ahead, so the caller may
            // later also receive 0 from onFinished.
            if (!isVideoAnim) {
                onPlayCallback?.invoke(-1, "播放错误")
            }
            GameSdk.log("解析异常 ")
            e.printStackTrace()
            null // 解析失败返回 null
        }

        // A path without a scheme is a local file; anything else (http, file:) is read as a URL.
        val svgaUrl = if (Uri.parse(svgaPath).scheme == null) File(svgaPath).toURI().toURL() else URL(svgaPath)
        // Decoding is asynchronous; everything that builds and shows the view waits for
        // onComplete, and nothing is shown on onError.
        SVGAParser.shareParser()
            .decodeFromURL(svgaUrl, object : SVGAParser.ParseCompletion {
                override fun onError() {
                    if (!isVideoAnim) {
                        onPlayCallback?.invoke(-1, "下载异常")
                    }
                    GameSdk.log("onError 下载异常 ")
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    var dynamicEntity: SVGADynamicEntity? = null
                    if (!svgaAttrs.isNullOrEmpty()) {
                        //有参数  动态属性
                        dynamicEntity = SVGADynamicEntity()
                        for (itemBean in svgaAttrs!!) {
                            // Entries without data are skipped, and entries whose typeid is
                            // neither 1 nor 2 fall through the when and are ignored.
                            if (itemBean.data == null) continue
                            when (itemBean.typeid) {
                                1 -> {//图片变量
                                    // For typeid 1, pic is bound as a replacement image for the
                                    // SVGA layer named by skey.
                                    if (!itemBean.data.pic.isNullOrEmpty()) {
                                        dynamicEntity?.setDynamicImage(
                                            itemBean.data.pic!!,
                                            itemBean.skey
                                        )
                                    }
                                }

                                2 -> {//字符串变量
                                    if (!itemBean.data.title.isNullOrEmpty()) {
                                        val textPaint = TextPaint()
                                        textPaint.color =
                                            ColorUtils.parseColor(itemBean.data.color)
                                        // size is used directly as the text size, which TextPaint
                                        // takes in pixels, with no dp conversion.
                                        textPaint.textSize = itemBean.data.size.toFloat()
                                        dynamicEntity?.setDynamicText(
                                            itemBean.data.title,
                                            textPaint,
                                            itemBean.skey
                                        )
                                    }

                                }
                            }
                        }
                    }

                    //结束处理属性
                    GameSdk.log("加载完成")
                    // 加载完成
                    val svgaImageView = SVGAImageView(activity)
                    // The entity is null only when svgaAttrs was null or empty; a list whose
                    // entries were all skipped still gives an empty, non-null entity.
                    if (dynamicEntity == null) {
                        // 没有自定义属性
                        svgaImageView.setImageDrawable(SVGADrawable(videoItem))
                    } else {
                        svgaImageView.setImageDrawable(SVGADrawable(videoItem, dynamicEntity!!))
                    }
                    // One loop makes onFinished fire after a single pass, and Forward fill keeps
                    // the last frame until the view is removed.
                    svgaImageView.loops = 1
                    svgaImageView.fillMode = SVGAImageView.FillMode.Forward
                    svgaImageView.clearsAfterDetached = true

                    // A non-empty isCar takes priority over isFit; when neither applies, the view
                    // keeps its default scale type.
                    if (!isCar.isNullOrEmpty()) {
                        svgaImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else {
                        if (isFit) {//自适应 保持比例完整显示
                            svgaImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                    }
                    svgaImageView.callback = object : SVGACallback {
                        override fun onPause() {}
                        // Removing the view here stops finished animations from piling up in the
                        // container across calls.
                        override fun onFinished(svgaImageView: SVGAImageView) {
                            svgaImageView.clearAnimation()
                            svgaContainer.removeView(svgaImageView)
                            GameSdk.log("onFinished 完成 ")
                            //完成回调
                            if (!isVideoAnim) {
                                onPlayCallback?.invoke(0, "播放完成")
                            }
                        }

                        override fun onRepeat() {}
                        override fun onStep(frame: Int, percentage: Double) {}
                    }

                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    // A ratio strictly between 0 and 1 sizes by screen height: 0.6 on a 2000 px
                    // screen gives 1200 px, anchored 44 dp above the bottom. Values such as 0 or 1
                    // fall through to the else branch.
                    if (svgaRatio > 0 && svgaRatio < 1) {
                        //按屏幕高度的比例
                        layoutParams.height = (DimensionUtil.screenHeight() * svgaRatio).toInt()
                        layoutParams.gravity = Gravity.BOTTOM
                        layoutParams.bottomMargin = DimensionUtil.dp2px(44f)
                    } else {

                        if (!isFullScreen) {
                            // When not full screen, the height is 1.26 times the screen width:
                            // 1080 px gives 1360 px after truncation. Full screen keeps
                            // MATCH_PARENT in both directions.
                            layoutParams.height = (screenWidth * 1.26f).toInt()
                            layoutParams.gravity = Gravity.BOTTOM
                            layoutParams.bottomMargin = DimensionUtil.dp2px(44f)
                        }
                    }
                    // The view is added only after decoding, so it appears when the animation is
                    // ready to start.
                    svgaContainer.addView(svgaImageView, layoutParams)

                    svgaImageView.startAnimation()
                    GameSdk.log("startAnimation ")
                }

            })
    }
}
