package com.weldabex.gamesdk.example

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.weldabex.gamesdk.AndroidCallUnity
import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.IAndroidCallUnity
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.bridge.Web2MainService
import com.weldabex.gamesdk.common.net.TestHostDomain
import com.weldabex.gamesdk.server.SdkServer
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import razerdp.basepopup.BasePopupUnsafe
import razerdp.basepopup.BasePopupWindow
import java.io.File
import java.util.concurrent.Executors

/**
 * Plays a Unity game's part for the SDK, under Robolectric. Each line of the commands file
 * (-Dexample.commands, relative to the repo root; example/run.sh feeds standard input) is the envelope
 * a game passes to GameSdkBridge.unityToAndroid. After each, it prints what the game received (the
 * UnityPlayer stand-in prints its replies) and the screen or popup in front.
 * Run: mvn -B -q test -Dtest=ExampleHost -Dexample.commands=example/commands.txt
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /** Stands where Unity's player activity stands: its content holds unity_top_container. */
    class GameScreen : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.unity_top_container })
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        val path = System.getProperty("example.commands") ?: error("give -Dexample.commands=FILE, or use example/run.sh")
        val file = File(path).let { if (it.isAbsolute) it else File(File(System.getProperty("user.dir")).parentFile, path) }
        val baseUrl = System.getProperty("example.baseUrl") ?: SdkServer().start().baseUrl
        // A device has an ANDROID_ID; the SDK's device id is made from it. The SDK also reads it through
        // Settings.System, which Android redirects to Secure and Robolectric does not.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Android binds the web bridge's service; Robolectric hands out the binder given here.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, Web2MainService::class.java), Web2MainService().onBind(null))
        AndroidCallUnity.setAndroidCallUnityObject(object : IAndroidCallUnity {
            override fun unitySendMessage(data: String) = println("AndroidCallUnity $data")
        })
        screens += Robolectric.buildActivity(GameScreen::class.java).setup()
        // Unity calls the SDK on its own long-lived thread, not on Android's main one.
        val unity = Executors.newSingleThreadExecutor { Thread(it, "UnityMain").apply { isDaemon = true } }
        for (line in file.readLines().map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $line")
            val toasts = ShadowToast.shownToastCount()
            unity.submit { GameSdkBridge.unityToAndroid(line) }.get()
            settle()
            if (JSONObject(line).optInt("type") == 0) TestHostDomain::class.java.declaredFields
                .filter { it.name.startsWith("BASE_URL") }
                .forEach { RetrofitUrlManager.getInstance().putDomain(it.name, baseUrl) }
            if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast().view?.let(::texts)}")
            println("front: ${front()}")
        }
    }

    /** Runs the main looper until nothing has come for half a second (network replies), at most 5 s. */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            if (!looper.isIdle || shadowOf(app).peekNextStartedActivity() != null || screens.any { it.get().isFinishing }) {
                looper.idle()
                startAndFinishScreens()
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(20)
        }
    }

    /** Does what Android does with the activities the SDK starts and finishes. */
    private fun startAndFinishScreens() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName != app.packageName) { println("started outside: $intent"); continue }
            screens.lastOrNull()?.pause()
            screens += Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val top = screens.lastOrNull() ?: return
        screens.filter { it.get().isFinishing }.forEach { if (it === top) it.pause(); it.stop().destroy(); screens -= it }
        if (screens.lastOrNull() !== top) screens.lastOrNull()?.resume()
    }

    /** The top window: the activity or popup it belongs to, and the texts it shows. */
    private fun front(): String {
        val window = WindowManagerGlobal.getInstance().windowViews.lastOrNull() ?: return "nothing"
        // BasePopup's queue holds its showing popups; its element type is package-private, hence reflection.
        val unsafe = BasePopupUnsafe.INSTANCE
        val popupOf = BasePopupUnsafe::class.java.methods.first { it.name == "getPopupFromWindowManagerProxy" }
        val popups = unsafe.popupQueueMap.orEmpty().values.flatMap { it as List<*> }.map { popupOf.invoke(unsafe, it) as BasePopupWindow }
        val owner = screens.map { it.get() }.find { it.window.decorView === window }
            ?: popups.find { unsafe.getBasePopupDecorViewProxy(it) === window } ?: window
        return "${owner.javaClass.name} ${texts(window)}"
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.trim().replace(Regex("\\s+"), " ")).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
