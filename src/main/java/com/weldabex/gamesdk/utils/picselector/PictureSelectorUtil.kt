/*
 * Builds picture-selector styles and picks a usable file path from a selected media item.
 * isWeChatStyle fills the title-bar, bottom-bar and selection styles from SDK resources read
 * through AppContext.context, so that context must be set before the call. getAvailablePicPath
 * tries the compressed path, then the real path, then the plain path, and turns content URIs into
 * file paths through UriUtils.
 */
package com.weldabex.gamesdk.utils.picselector

import android.net.Uri
import androidx.core.content.ContextCompat
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.luck.picture.lib.utils.DensityUtil
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.UriUtils

object PictureSelectorUtil {
    @JvmStatic
    fun isWeChatStyle(isWeChatStyle: Boolean): PictureSelectorStyle {
        // All three sub-styles are built every time, but they are attached to this object only
        // when isWeChatStyle is true. With false, the caller gets a style with none of them set
        // here.
        val selectorStyle = PictureSelectorStyle()
        //标题栏
        val titleBarStyle = TitleBarStyle()
        //设置标题栏不显示取消按钮
        titleBarStyle.isHideCancelButton = true
        titleBarStyle.isAlbumTitleRelativeLeft = true
        titleBarStyle.titleAlbumBackgroundResource =
            R.drawable.ps_album_bg
        titleBarStyle.titleDrawableRightResource =
            R.drawable.ps_ic_grey_arrow
        titleBarStyle.previewTitleLeftBackResource =
            R.drawable.ps_ic_normal_back
        //底部栏
        val bottomNavBarStyle = BottomNavBarStyle()
        bottomNavBarStyle.bottomPreviewNarBarBackgroundColor = (
            ContextCompat.getColor(
                AppContext.context,
                R.color.sdk_color_e6393a3e
            )
        )
        bottomNavBarStyle.bottomPreviewNormalText = (
            AppContext.context.getString(R.string.ps_preview)
        )
        bottomNavBarStyle.bottomPreviewNormalTextColor = (
            ContextCompat.getColor(
                AppContext.context,
                R.color.sdk_color_9b9b9b
            )
        )
        // Text sizes are plain integers passed to the library, not run through dip2px like the
        // margin and the gallery item size.
        bottomNavBarStyle.bottomPreviewNormalTextSize = 16
        bottomNavBarStyle.isCompleteCountTips = false
        bottomNavBarStyle.bottomPreviewSelectText = (
            AppContext.context.getString(R.string.ps_preview_num)
        )
        bottomNavBarStyle.bottomPreviewSelectTextColor = (
            ContextCompat.getColor(AppContext.context, R.color.sdk_color_white))
        //选择栏
        val selectMainStyle = SelectMainStyle()
        //是否是数字勾选风格
        selectMainStyle.isSelectNumberStyle = true
        //预览界面是否是数字勾选风格
        selectMainStyle.isPreviewSelectNumberStyle = false
        //预览界面是否可以选择
        selectMainStyle.isPreviewDisplaySelectGallery = true
        //设置选择框选中样式
        selectMainStyle.selectBackground = R.drawable.ps_default_num_selector
        //预览界面底部列表选中样式
        selectMainStyle.previewSelectBackground =
            R.drawable.ps_preview_checkbox_selector
        //设置选择框未选中时背景与文本
        selectMainStyle.selectNormalBackgroundResources =
            R.drawable.ps_select_complete_normal_bg
        selectMainStyle.selectNormalTextColor =
            ContextCompat.getColor(AppContext.context, R.color.sdk_color_53575e)
        selectMainStyle.selectNormalText = AppContext.context.getString(R.string.ps_send)
        //预览界面图片列表背景
        selectMainStyle.adapterPreviewGalleryBackgroundResource =
            R.drawable.ps_preview_gallery_bg
        //设置预览界面列表item大小
        selectMainStyle.setAdapterPreviewGalleryItemSize(
            DensityUtil.dip2px(
                AppContext.context, 52f
            )
        )
        //微信风格选中样式与文本
        selectMainStyle.previewSelectText =
            AppContext.context.getString(R.string.ps_select)
        selectMainStyle.previewSelectTextSize = 14
        selectMainStyle.previewSelectTextColor = (
            ContextCompat.getColor(AppContext.context, R.color.sdk_color_white))
        // dip2px converts 6 dp to pixels for the current screen density, so the margin scales with
        // the device.
        selectMainStyle.previewSelectMarginRight = DensityUtil.dip2px(AppContext.context, 6f)
        selectMainStyle.selectBackgroundResources =
            R.drawable.ps_select_complete_bg
        selectMainStyle.selectText = AppContext.context.getString(R.string.ps_send_num)
        selectMainStyle.selectTextColor = (
            ContextCompat.getColor(AppContext.context, R.color.sdk_color_white))
        selectMainStyle.mainListBackgroundColor = (
            ContextCompat.getColor(AppContext.context, R.color.sdk_color_black))

        selectMainStyle.isCompleteSelectRelativeTop = true
        selectMainStyle.isPreviewSelectRelativeBottom = true
        selectMainStyle.isAdapterItemIncludeEdge = false
        if (isWeChatStyle) {
            selectorStyle.titleBarStyle = titleBarStyle
            selectorStyle.bottomBarStyle = bottomNavBarStyle
            selectorStyle.selectMainStyle = selectMainStyle
        }
        return selectorStyle
    }


    /**
     * 获取定义可用图片路径
     */
    fun getAvailablePicPath(localMedia: LocalMedia?): String? {
        // A null item gives null, the same result as an item whose three paths are all empty.
        if (null == localMedia) {
            return null
        }

        // compressPath is checked first, so once it is filled in, realPath and path are ignored.
        val compressPath = localMedia.compressPath
        if (!compressPath.isNullOrEmpty()) {
            return compressPath
        }

        var availablePath = localMedia.realPath
        if (!availablePath.isNullOrEmpty()) {
            return if (availablePath.startsWith("content:")) {
                val uri = Uri.parse(availablePath)
                val file = UriUtils.uri2File(uri)
                file.absolutePath
            } else {
                availablePath
            }

        }

        // path is used only when realPath is null or empty, with the same content: handling.
        availablePath = localMedia.path
        if (!availablePath.isNullOrEmpty()) {
            return if (availablePath.startsWith("content:")) {
                val uri = Uri.parse(availablePath)
                val file = UriUtils.uri2File(uri)
                file.absolutePath
            } else {
                availablePath
            }
        }

        // Reached when all three paths are null or empty.
        return null
    }
}
