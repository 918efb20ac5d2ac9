/*
 * An abstract base activity that binds to Web2MainService when created and keeps the returned
 * IAIDLWeb2Main proxy in a static field, which AndroidJs uses to send JSON. On connection it
 * registers two callback stubs, which route incoming calls into the abstract main2Web and
 * main2ActivityCallback or finish the activity, and then calls the no-argument onServiceConnected
 * hook. A death recipient rebinds when the service's binder dies, and onDestroy unlinks the
 * recipient and unbinds.
 */
package com.weldabex.gamesdk.ui.web

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.weldabex.gamesdk.bridge.IAIDLActivityCallback
import com.weldabex.gamesdk.bridge.IAIDLCallBack
import com.weldabex.gamesdk.bridge.IAIDLWeb2Main
import com.weldabex.gamesdk.bridge.Web2MainService
import com.weldabex.gamesdk.ui.BaseActivity

abstract class MultipleProcessActivity:BaseActivity(),ServiceConnection {
    abstract fun onServiceConnected()
    abstract fun main2Web(json:String?)
    abstract fun main2ActivityCallback(methodType:Int, paramsJson:String?)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is made in onCreate, so subclasses get their callbacks only after the
        // connection arrives.
        bindService(Intent(this,Web2MainService::class.java),this,BIND_AUTO_CREATE)
    }
    private val iAidlCallBack:IAIDLCallBack = object :IAIDLCallBack.Stub(){
        override fun main2Web(json: String?) {
            this@MultipleProcessActivity.main2Web(json)
        }

        override fun finishWebActivity() {
            finish()
        }

    }
    private val iAidlActivityCallback:IAIDLActivityCallback = object :IAIDLActivityCallback.Stub(){
        override fun main2WebActivity(methodType: Int, paramsJson: String?) {
            this@MultipleProcessActivity.main2ActivityCallback(methodType, paramsJson)
        }
    }
    private val mDeathRecipient: IBinder.DeathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            // If the proxy is already cleared there is nothing to do. Otherwise the recipient
            // unlinks itself and clears the proxy, and a still-living activity unbinds and binds
            // again so that onServiceConnected registers the callbacks afresh.
            if (iAIDLWeb2Main == null) return
            iAIDLWeb2Main!!.asBinder().unlinkToDeath(this, 0)
            iAIDLWeb2Main = null
            if (isDestroyed) return
            unbindService(this@MultipleProcessActivity)
            val bindIntent = Intent(this@MultipleProcessActivity, Web2MainService::class.java)
            bindService(bindIntent, this@MultipleProcessActivity, BIND_AUTO_CREATE)
        }
    }
    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        iAIDLWeb2Main = IAIDLWeb2Main.Stub.asInterface(service)
        try {
            // If linking or either registration throws, the exception is printed and the subclass
            // hook is not called.
            service.linkToDeath(mDeathRecipient,0)
            iAIDLWeb2Main!!.setAIDLCallBack(iAidlCallBack)
            iAIDLWeb2Main!!.setAIDLActivityCallBack(iAidlActivityCallback)
            onServiceConnected()//监听的时候就初始化
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Clearing the proxy turns the web2Main calls in AndroidJs into no-ops until the service
        // reconnects.
        iAIDLWeb2Main = null
    }

    override fun onDestroy() {
        iAIDLWeb2Main?.asBinder()?.unlinkToDeath(mDeathRecipient, 0)
        unbindService(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Shared by all instances, and only this class can assign it, so the most recent
         * connection replaces the previous one.
         */
        var iAIDLWeb2Main: IAIDLWeb2Main? = null
            private set
    }
}
