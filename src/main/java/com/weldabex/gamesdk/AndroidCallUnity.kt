/*
 * Holds two process-wide hooks: obj receives strings meant for Unity, and mIAIDLCallBack lets this
 * process call back into the web side; Web2MainService sets the callback. Calls made before a
 * setter has run do nothing, because both paths go through null-safe calls.
 */
package com.weldabex.gamesdk

import android.os.RemoteException
import android.util.Log
import com.weldabex.gamesdk.bridge.IAIDLCallBack

/**
 * web 调用unity
 */
object AndroidCallUnity {
    var obj: IAndroidCallUnity? = null

    /**
     * unity 调 web
     */
    @JvmStatic
    fun setAndroidCallUnityObject(obj: IAndroidCallUnity?) {
        Log.e("AndroidCallUnity", "====> $obj")
        AndroidCallUnity.obj = obj
    }


    private var mIAIDLCallBack: IAIDLCallBack? = null


    /**
     * main 调 Web
     */
    @JvmStatic
    @Throws(RemoteException::class)
    fun callMain2Web(json: String) {
        mIAIDLCallBack?.main2Web(json)
    }

    /**
     *  主进程 主动调用web关闭
     */
    @JvmStatic
    @Throws(RemoteException::class)
    fun finishWebActivity() {
        mIAIDLCallBack?.finishWebActivity()
    }


    @JvmStatic
    fun setIAIDLCallBack(iAIDLCallBack: IAIDLCallBack?) {
        this.mIAIDLCallBack = iAIDLCallBack
    }
}
