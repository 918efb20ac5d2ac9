package com.weldabex.gamesdk.bridge

import android.os.RemoteException
import android.util.Log
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.ui.web.MultipleProcessActivity
import com.weldabex.gamesdk.utils.GsonUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * 和WEB 之间的交互
 */
object UnityBridgeHelper {
    /**
     * 主进程
     */
    const val MAIN_TAG = 1


    /**
     * Activity 回调 Unity 的 数据监听 ======> 在 主进程
     */
    private val mUnityDataListenerMap_InUnity = HashMap<Int, UnityDataListener>()
    @JvmStatic
    fun addUnityListener(tag: Int, listener: UnityDataListener) {
        // A second listener with the same tag replaces the first one.
        mUnityDataListenerMap_InUnity.put(tag, listener)
    }
    @JvmStatic
    fun removeUnityListener(tag: Int) {
        mUnityDataListenerMap_InUnity.remove(tag)
    }
    @JvmStatic
    fun dispatchUnityListener(methodType: Int, json: String?) {
        // Every listener gets every methodType, in HashMap order rather than insertion order.
        // Adding or removing a listener from inside onUnityData throws
        // ConcurrentModificationException.
        for ((_, value) in mUnityDataListenerMap_InUnity) {
            value.onUnityData(methodType, json)
        }
    }


    /**
     * MainActivity 回调 Unity 的 数据监听 ======> 在 主进程

     */
    private val mUnityDataListenerMap_InMain = ConcurrentHashMap<Int, UnityDataListener>()
    @JvmStatic
    fun addMainListener(tag: Int, listener: UnityDataListener) {
        mUnityDataListenerMap_InMain.put(tag, listener)
    }
    @JvmStatic
    fun removeMainListener(tag: Int) {
        mUnityDataListenerMap_InMain.remove(tag)
    }
    @JvmStatic
    fun dispatchMainListener(methodType: Int, json: String?) {
        // Web2MainService.web2Main2 feeds this, so listeners here run on a binder thread while the
        // main thread may add or remove one; the concurrent map lets both go on.
        for ((_, value) in mUnityDataListenerMap_InMain) {
            value.onUnityData(methodType, json)
        }
    }


    /**
     * 游戏关闭和游戏开始
     */
    @JvmStatic
    fun main2Unity(json: String?) {
        try {
            // This callback is separate from AndroidCallUnity's, and
            // Web2MainService.setAIDLCallBack sets only that one. Until setIAIDLCallBack is called
            // here, this is a no-op. A RemoteException is only printed, so the caller never learns
            // the call failed.
            mIAIDLCallBack?.main2Web(json)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * main to unity game 互調
     *
     * @param methodType 方法類型
     * @param params     參數
     */
    @JvmStatic
    fun main2Unity2(methodType: Int, params: String?) {
        try {
            // Set through Web2MainService.setAIDLActivityCallBack. While it is null, the call is
            // dropped.
            mIAIDLActivityCallBack?.main2WebActivity(methodType, params)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * main to unity game 互調
     *
     * @param methodType   方法類型
     * @param returnResult 結果
     */
    @JvmStatic
    fun main2Unity2(methodType: Int, returnResult: ReturnResult) {
        try {
            // The result crosses the process boundary as a JSON string built by GsonUtil.
            mIAIDLActivityCallBack?.main2WebActivity(methodType, GsonUtil.toJson(returnResult))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * game to main web 結果
     *
     * @param methodType
     * @param paramsJson
     */
    @JvmStatic
    @JvmOverloads
    fun unity2Main(methodType: Int, paramsJson: String? = "") {
        try {
            // Catches every Exception, not only RemoteException, so any failure is printed and
            // swallowed. @JvmOverloads lets Java callers pass only methodType, which sends "".
            MultipleProcessActivity.iAIDLWeb2Main?.web2Main2(methodType, paramsJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 游戏开始和游戏结束 Web主进程To主进程监听 回调
     */
    private var mIAIDLCallBack: IAIDLCallBack? = null
    @JvmStatic
    fun setIAIDLCallBack(iAIDLCallBack: IAIDLCallBack?) {
        this.mIAIDLCallBack = iAIDLCallBack
    }

    /**
     * game to main web 結果
     */
    private var mIAIDLActivityCallBack: IAIDLActivityCallback? = null
    @JvmStatic
    fun setIAIDLActivityCallBack(iAIDLActivityCallBack: IAIDLActivityCallback?) {
        this.mIAIDLActivityCallBack = iAIDLActivityCallBack
    }


    @JvmStatic
    fun log(tag: String, msg: String?) {
        // A null msg is logged as "null". The pid in the tag separates processes,
        // e.g. "UnityBridge-pid:1234-Web".
        Log.d("UnityBridge-pid:${android.os.Process.myPid()}-$tag", "$msg")
    }


}
