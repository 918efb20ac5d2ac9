package com.weldabex.gamesdk

import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.webkit.WebChromeClient
import com.weldabex.gamesdk.bridge.Web2MainService
import com.weldabex.gamesdk.common.net.TestHostDomain
import com.weldabex.gamesdk.server.SdkServer
import com.weldabex.gamesdk.utils.AppContext
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.PrintStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the game's part in tests: sends commands through GameSdkBridge as Unity does, records what
 * UnityPlayer.UnitySendMessage and AndroidCallUnity hand back, and points the SDK's domains at the
 * server stand-in on loopback.
 */
object Game {
    val server: SdkServer by lazy { SdkServer().start() }
    /** The `{"backType":N,"data":{…}}` messages the game received, in order. */
    val replies = CopyOnWriteArrayList<JSONObject>()
    /** What reached the game through AndroidCallUnity (web pages, the chat input box). */
    val unityMessages = CopyOnWriteArrayList<String>()

    init {
        val out = System.out
        System.setOut(object : PrintStream(out, true) {
            override fun println(x: String?) = record(x).also { super.println(x) }
            override fun println(x: Any?) = record(x?.toString()).also { super.println(x) }
        })
    }

    private fun record(line: String?) {
        if (line != null && line.startsWith("UnitySendMessage ")) replies += JSONObject(line.substringAfter("ReceviceNativeData "))
    }

    /** Starts a fresh test: the device's id, the web bridge's service, empty inboxes, and the init command (type 0). */
    fun start(init: String = """{"subType":-1,"netEnv":1,"appPlatform":"android","appChannel":"test","wechatAppId":"wx123","qqAppId":"1101","umsocialKey":"um"}""") {
        val context = AppContext.context
        // A device answers Settings.System's "android_id" (DeviceUtils reads it) from Settings.Secure; Robolectric keeps them apart.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Settings.System.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        shadowOf(AppContext.getContext() as android.app.Application).setComponentNameAndServiceForBindService(
            ComponentName(context, Web2MainService::class.java), Web2MainService().onBind(null)
        )
        AndroidCallUnity.setAndroidCallUnityObject(object : IAndroidCallUnity {
            override fun unitySendMessage(data: String) { unityMessages += data }
        })
        replies.clear()
        unityMessages.clear()
        send(0, init)
        TestHostDomain::class.java.declaredFields.filter { it.name.startsWith("BASE_URL") }
            .forEach { RetrofitUrlManager.getInstance().putDomain(it.name, server.baseUrl) }
    }

    fun send(type: Int, data: String = "{}") {
        GameSdkBridge.unityToAndroid(JSONObject().put("type", type).put("data", data).toString())
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for work that crosses the network or a worker thread. */
    fun await(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** What a page's file input that accepts images and allows capture hands the web view's file chooser. */
    fun photoChooserParams() = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = true
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = null
    }

    /** The last reply of [backType], waiting for it to come. */
    fun reply(backType: Int): JSONObject {
        check(await { replies.any { it.optInt("backType") == backType } }) { "no reply $backType in $replies" }
        return replies.last { it.optInt("backType") == backType }
    }
}
