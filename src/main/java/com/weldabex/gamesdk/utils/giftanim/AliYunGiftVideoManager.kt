/*
 * Plays a gift video with an AliPlayer that renders onto a transparent TextureView placed inside
 * the given FrameLayout. The constructor creates the player and the view. startPlay registers
 * callbacks, sets the URL and hooks up the surface, and the video starts once the player reports
 * it is prepared. attachToParentView puts the view on screen. videoPlayEnd either shrinks and
 * moves the view toward a target point before tearing down, or tears down at once. Teardown
 * removes the view on a later UI pass and resets and releases the player.
 */
package com.weldabex.gamesdk.utils.giftanim

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.DimensionUtil
import com.weldabex.gamesdk.utils.video.BaseGiftVideoManager
import com.weldabex.gamesdk.utils.video.VideoListener
import java.lang.ref.WeakReference

/**
 * 播放阿里云视频对象
 */
class AliYunGiftVideoManager(
    val context: Context?,
    val videoSound: Int,
    val mVideoContainer: FrameLayout,
    val videoType: Int,
    val svgaRatio: Double
) : LifecycleObserver, BaseGiftVideoManager {

    /**
     * Created with the application context, not the constructor's context.
     */
    private var aliPlayer: AliPlayer? = null
    var textureView: TextureView? = null
    /**
     * Wraps the TextureView's SurfaceTexture. It is created when the texture becomes available and
     * released when it is destroyed.
     */
    private var surface: Surface? = null

    init {
        // The fields above are already null here, so both creation branches in initVideoPlay run.
        initVideoPlay(context)
    }

    private fun init(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }

    private fun initVideoPlay(context: Context?) {
        if (aliPlayer == null) {
            aliPlayer = AliPlayerFactory.createAliPlayer(AppContext.getContext())
            // A videoType of 1 selects the left-side alpha layout; any other value turns alpha
            // rendering off.
            if (videoType == 1) {
                aliPlayer?.setAlphaRenderMode(IPlayer.AlphaRenderMode.RENDER_MODE_ALPHA_AT_LEFT)
            } else {
                aliPlayer?.setAlphaRenderMode(IPlayer.AlphaRenderMode.RENDER_MODE_ALPHA_NONE)
            }
            aliPlayer?.scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FILL
        }
        if (textureView == null) {
            // With a null context no view is created, so textureView stays null.
            context?.let {
                textureView = TextureView(it).apply {
                    // A non-opaque view lets the content behind the container show through
                    // transparent pixels.
                    isOpaque = false
                }
            }
        }
    }

    fun startPlay(videoUrl: String?, videoListener: VideoListener?) {
        // start() is called only from this prepared callback, after the listener has been told the
        // video is prepared and started.
        aliPlayer?.setOnPreparedListener {
            videoListener?.onPrepared()
            videoListener?.onVideoStarted()
            aliPlayer?.start()
        }

        aliPlayer?.setOnCompletionListener {
            videoListener?.onComplete()
        }

        aliPlayer?.setOnErrorListener {
            videoListener?.onError()
        }

        val source = UrlSource().apply {
            uri = videoUrl
        }
        aliPlayer?.setDataSource(source)

        // The player gets its surface only when the texture becomes available, which is normally
        // after the view is attached to a window.
        textureView?.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                surface = Surface(surfaceTexture)
                aliPlayer?.setSurface(surface)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                aliPlayer?.surfaceChanged()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                aliPlayer?.setSurface(null)
                this@AliYunGiftVideoManager.surface?.release()
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }

        // Called last, so the callbacks and data source are already set before preparation can
        // complete.
        aliPlayer?.prepare()
    }

    fun attachToParentView() {
        // The view is added only if it is not already a child here. If it has another parent it is
        // removed from there first, because a View can have only one parent.
        if (mVideoContainer.indexOfChild(textureView) == -1) {
            textureView?.parent?.let {
                (it as ViewGroup).removeView(textureView)
            }
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // A ratio strictly between 0 and 1 sets the height to that fraction of the screen and
            // pins the view to the bottom. For example, a 2000px screen with ratio 0.6 gives a
            // height of 1200. Any other ratio keeps full size.
            if (svgaRatio > 0 && svgaRatio < 1) {
                layoutParams.height = (DimensionUtil.screenHeight() * svgaRatio).toInt()
                layoutParams.gravity = Gravity.BOTTOM
            }
            mVideoContainer.addView(textureView, layoutParams)
        }
    }

    fun detachFromParentView() {
        // Posting delays the removal to a later pass of the UI thread instead of removing the view
        // during the current callback.
        mVideoContainer.post { mVideoContainer.removeView(textureView) }
    }

    fun release() {
        // The player is reset before it is released.
        aliPlayer?.reset()
        aliPlayer?.release()
    }

    override fun releasePlayerView() {
        detachFromParentView()
        release()
    }

    override fun videoPlayEnd(
        mActivity: WeakReference<Activity>?,
        ifShowAnima: Boolean,
        moveIn: IntArray
    ) {
        if (ifShowAnima) {
            if (moveIn == null) {
                textureView?.clearAnimation()
                releasePlayerView()
                return
            }

            // Every part lasts 1500 ms with fillAfter, so the view holds its shrunken, moved state
            // until it is removed.
            val animationSet = AnimationSet(true).apply {
                duration = 1500
                fillAfter = true
                isFillEnabled = true
            }

            // Offsets are measured from the screen centre. With a width of 1080 and moveIn[0] =
            // 900, xValue = 900 - 540 = 360 px to the right.
            val xValue = moveIn[0] - DimensionUtil.screenWidth() / 2
            val yValue = moveIn[1] - DimensionUtil.screenHeight() / 2
            val translateAnimation = TranslateAnimation(0.0f, xValue.toFloat(), 0.0f, yValue.toFloat()).apply {
                duration = 1500
                isFillEnabled = true
                fillAfter = true
            }

            // Shrinks to 8% of the view's size around its own centre.
            val scaleAnim = ScaleAnimation(1.0f, 0.08f, 1.0f, 0.08f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 1500
                isFillEnabled = true
                fillAfter = true
            }

            animationSet.addAnimation(scaleAnim)
            animationSet.addAnimation(translateAnimation)

            animationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // The activity is checked both before and after the 1-second delay, so
                    // teardown is skipped if it is gone or finishing.
                    if (mActivity?.get() != null && mActivity.get()?.isFinishing == false) {
                        mVideoContainer?.postDelayed({
                            if (mActivity?.get() != null && mActivity.get()?.isFinishing == false) {
                                textureView?.clearAnimation()
                                // The view is hidden first so its final frame is not visible until
                                // the posted removal runs.
                                textureView?.visibility = View.GONE
                                releasePlayerView()
                            }
                        }, 1000)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })

            textureView?.startAnimation(animationSet)
        } else {
            // Without the animation, teardown happens immediately.
            releasePlayerView()
        }
    }
}
