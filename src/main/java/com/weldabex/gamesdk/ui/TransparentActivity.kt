/*
 * Opens the camera from a screen with no visible content and hands the photos taken to the game
 * through GameSdkBridge.sendMedia. A launch without the "openCarme" action closes at once.
 * Otherwise the selector's result or cancel callback ends the screen, and each one answers the
 * game before finish.
 */
package com.weldabex.gamesdk.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.utils.picselector.PictureSelectorUtil

/**
 * 透明页面：Action为openCarme时打开相机，照片按相册同样的格式（backType 6, MediaData）回给游戏后关闭
 */
class TransparentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra("Action") != "openCarme") {
            finish()
            return
        }
        PictureSelector.create(this).openCamera(SelectMimeType.ofImage())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // Photos for which PictureSelectorUtil finds no usable path are dropped, so
                    // the game can get an empty list even after a shot.
                    sendMedia(result.filter { !PictureSelectorUtil.getAvailablePicPath(it).isNullOrEmpty() })
                    finish()
                }

                // As with the album, a cancel answers with an empty list.
                override fun onCancel() {
                    sendMedia(listOf())
                    finish()
                }
            })
    }

    private fun sendMedia(mediaList: List<LocalMedia>) =
        GameSdkBridge.sendMedia(ReturnResult().apply { backType = 6 }, mediaList)
}
