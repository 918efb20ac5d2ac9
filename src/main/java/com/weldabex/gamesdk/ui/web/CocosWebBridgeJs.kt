/*
 * Exposes cocosWebCallNative to page JavaScript and passes its string, with null made empty, to
 * AndroidCallUnity.obj's unitySendMessage.
 */
package com.weldabex.gamesdk.ui.web

import android.webkit.JavascriptInterface
import com.weldabex.gamesdk.AndroidCallUnity

class CocosWebBridgeJs {

    @JavascriptInterface
    fun cocosWebCallNative(data:String?) {
        //把cocos传来的数据转发给Unity
        AndroidCallUnity.obj?.unitySendMessage(data.orEmpty())
    }
}
