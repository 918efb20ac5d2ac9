/*
 * Declares optional hooks, both with empty defaults, for ending gift video playback and releasing
 * the player.
 */
package com.weldabex.gamesdk.utils.video

import android.app.Activity

import java.lang.ref.WeakReference

interface BaseGiftVideoManager {

    /**
     * 播放结束
     */
    fun videoPlayEnd(mActivity: WeakReference<Activity>?, ifShowAnima: Boolean, moveIn: IntArray) {}


    /**
     * 退出界面时释放掉播放器
     */
    fun releasePlayerView() {}


}
