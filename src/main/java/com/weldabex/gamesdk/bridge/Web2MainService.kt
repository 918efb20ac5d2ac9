/*
 * Bound service whose binder is the client's entry into this process. web2Main hands strings to
 * AndroidCallUnity.obj, and web2Main2 fans out to UnityBridgeHelper's main listeners. The two
 * setters store callback binders that this side later uses to call back.
 */
package com.weldabex.gamesdk.bridge

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.weldabex.gamesdk.AndroidCallUnity

/**
 * 游戏和主进程之间的 交互服务
 */
class Web2MainService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        // Every bind gets the same binder object, so all clients share the stored callbacks.
        return binder
    }

    /**
     * 游戏和主进程之间的 交互服务
     */

    private val binder = object : IAIDLWeb2Main.Stub() {
        override fun web2Main(json: String) {
            Log.e("AndroidCallUnity", "数据 $json")
            Log.e("AndroidCallUnity", "数据 ${AndroidCallUnity.obj}")
            // When no Unity receiver is set, the message is dropped after logging.
            AndroidCallUnity.obj?.unitySendMessage(json)
        }

        override fun web2Main2(methodType: Int, params: String?) {
            UnityBridgeHelper.dispatchMainListener(methodType, params)
        }

        override fun setAIDLCallBack(iAIDLCallBack: IAIDLCallBack?) {
            AndroidCallUnity.setIAIDLCallBack(iAIDLCallBack)
        }

        override fun setAIDLActivityCallBack(activityCallback: IAIDLActivityCallback?) {
            UnityBridgeHelper.setIAIDLActivityCallBack(activityCallback)
        }
    }
}
