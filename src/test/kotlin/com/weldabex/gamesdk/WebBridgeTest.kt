/*
 * Exercises the web page screens the SDK opens for the game, and the bridges between page and
 * game. open() sends command 2 and builds whichever activity that command started, from its
 * intent. Tests then read what the page got from the last javascript:javaCallJs URL its WebView
 * loaded, and what the game got from Game.unityMessages. Calls that Unity or the WebView make off
 * the main thread are made from a plain thread and joined, and Game.idle() then lets the posted
 * main-thread work run. The picture selector's result listener and its click guard are reached
 * through the library's own objects, so that image picks can be faked.
 */
package com.weldabex.gamesdk

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.weldabex.gamesdk.bridge.Web2MainService
import com.weldabex.gamesdk.ui.web.AndroidJs
import com.weldabex.gamesdk.ui.web.CocosWebBridgeJs
import com.weldabex.gamesdk.ui.web.MultipleTransHelperActivity
import com.weldabex.gamesdk.ui.web.TransWebActivity
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.AppContext
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    /**
     * A getter, so each use reads AppContext.context as it stands after Game.start(), cast to
     * Application for Robolectric's application shadow.
     */
    private val app get() = AppContext.context as Application
    private val page = "https://h5.sdkhost.example/event"

    @Before
    fun setUp() = Game.start()

    /** Sends command 2 and shows the page it starts, as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun open(data: String = """{"url":"$page"}"""): WebActivity {
        Game.send(2, data)
        val intent = shadowOf(app).nextStartedActivity
        // The class comes from the started intent rather than being fixed, so a subclass such as
        // TransWebActivity is built too. Game.idle() lets work posted during setup run before the
        // test reads the page.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<WebActivity>, intent).setup().get()
            .also { Game.idle() }
    }

    /**
     * The WebView's shadow, which records the last URL loaded and the client and interfaces set on
     * it.
     */
    private val WebActivity.web get() = shadowOf(findViewById<WebView>(R.id.webView))
    private val WebActivity.js get() = web.getJavascriptInterface("AndroidJs") as AndroidJs

    /** What the page last got through javaCallJs(json). */
    private fun WebActivity.got(): String {
        val url = web.lastLoadedUrl
        assertTrue(url, url.startsWith("javascript:javaCallJs("))
        // The URL has the form javaCallJs('...'), and JSONTokener parses that quoted literal:
        // javaCallJs('{"rank":5}') yields {"rank":5}, with the quoting undone.
        return JSONTokener(url.removePrefix("javascript:javaCallJs(").removeSuffix(")")).nextValue() as String
    }

    /** The web messages the game got: each `{"backType":2,"data":{"code":type,"message":msg}}`. */
    private fun webMessages() = Game.unityMessages.map { JSONObject(it) }.onEach { assertEquals(2, it.getInt("backType")) }
        .map { it.getJSONObject("data").getInt("code") to it.getJSONObject("data").optString("message") }

    /** The picture selector ignores a second open within 600 ms of the last. */
    private fun pickerIdle() = DoubleUtils::class.java.getDeclaredField("lastClickTime").run {
        isAccessible = true
        // 1000 ms back lies outside the 600 ms window, so the next open goes through; the field is
        // static, hence the null receiver.
        setLong(null, SystemClock.elapsedRealtime() - 1000)
    }

    /**
     * Hands one file, with path and realPath both set, to the result listener held in the
     * selector's current config, as if the user had chosen it.
     */
    private fun pick(path: String) = SelectorProviders.getInstance().selectorConfig.onResultCallListener
        .onResult(arrayListOf(LocalMedia().apply { this.path = path; realPath = path }))

    @Test
    fun command2OpensThePageWithUrlTitleAndCookieAndHandsItH5ParamOnceLoaded() {
        val web = open("""{"url":"$page","title":"活动","cookie":"Brarofen_Passport=t1","H5Param":"{\"gift\":3}"}""")
        // The WebView loads url itself, and the cookie can be read back for the page's parent
        // domain.
        assertEquals(page, web.web.lastLoadedUrl)
        // A secure page loads no http script while the bridges are exposed.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
        assertEquals("活动", web.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.toolbar).visibility)
        assertEquals("Brarofen_Passport=t1", CookieManager.getInstance().getCookie(".sdkhost.example"))
        // H5Param is handed to the page only on onPageFinished, as the same string it was given.
        web.web.webViewClient.onPageFinished(web.findViewById(R.id.webView), page)
        assertEquals("{\"gift\":3}", web.got())
    }

    @Test
    fun popType3And4OpenTheTransparentPageWhichTakesNetEnvFromItsStart() {
        // The bridge service is not joined yet: netEnv comes only from the start's extra.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, Web2MainService::class.java))
        for (popType in listOf(3, 4)) {
            // Reset on each round, so that the 1 checked below is the value this open set.
            AppContext.netEnv = 0
            val web = open("""{"url":"$page","popType":$popType}""")
            // popType 3 and 4 both start TransWebActivity, whose theme is translucent and which
            // hides the toolbar.
            assertTrue(web is TransWebActivity)
            assertTrue(web.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).getBoolean(0, false))
            assertEquals(View.GONE, web.findViewById<View>(R.id.toolbar).visibility)
            assertEquals(1, AppContext.netEnv)
        }
    }

    @Test
    fun theServiceAnswersThePageWithNetEnvOnceJoined() {
        AppContext.netEnv = 0  // the page's process before the answer
        open()
        // Here the service may bind, and netEnv is 1 again by the time open has idled the looper.
        assertEquals(1, AppContext.netEnv)
    }

    @Test
    fun cocosGameShowsItsLoadingCoverUntilCommand14AndItsBridgeReachesTheGame() {
        // isCocosGame adds a CocosWebBridge interface and a loading cover with an image, and hides
        // the toolbar.
        val web = open("""{"url":"$page","isCocosGame":true}""")
        val cover = web.findViewById<ImageView>(R.id.ivGameLoading)
        assertEquals(View.VISIBLE, cover.visibility)
        assertNotNull(cover.drawable)
        assertEquals(View.GONE, web.findViewById<View>(R.id.toolbar).visibility)
        (web.web.getJavascriptInterface("CocosWebBridge") as CocosWebBridgeJs).cocosWebCallNative("""{"level":2}""")
        // What the page passes to cocosWebCallNative reaches the game unchanged, without the
        // backType 2 wrapping that AndroidJs messages get.
        assertEquals(listOf("""{"level":2}"""), Game.unityMessages)
        // Unity sends it from its own thread; views are touched only on the main one.
        thread { GameSdkBridge.unityToAndroid("""{"type":14,"data":"{}"}""") }.join()
        // Command 14 only posts the hide, so the cover stays visible until the main looper runs.
        assertEquals(View.VISIBLE, cover.visibility)
        Game.idle()
        assertEquals(View.GONE, cover.visibility)
    }

    @Test
    fun isFinishClosesThePage() {
        val web = open()
        // A second command 2 with isFinish reaches the page that is already open and finishes it.
        Game.send(2, """{"isFinish":true}""")
        assertTrue(web.isFinishing)
    }

    @Test
    fun aDestroyedPageLetsGoOfTheBridgeService() {
        // Built without an intent, the page still binds the bridge service on setup; the
        // connection is the activity itself, and destroy unbinds that same connection.
        val page = Robolectric.buildActivity(WebActivity::class.java).setup()
        assertTrue(page.get() in shadowOf(app).boundServiceConnections)
        page.destroy()
        assertTrue(page.get() in shadowOf(app).unboundServiceConnections)
    }

    @Test
    fun theBackArrowClosesThePageAndTellsTheGame() {
        val web = open()
        web.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(web.isFinishing)
        // The back arrow sends one web message with code -1 and an empty or missing message.
        assertEquals(listOf(-1 to ""), webMessages())
    }

    @Test
    fun command11PassesItsJsonToTheOpenPageOnTheUiThread() {
        val web = open()
        thread { GameSdkBridge.unityToAndroid(JSONObject().put("type", 11).put("data", """{"rank":5}""").toString()) }.join()
        // Command 11 came from another thread, so the page is untouched until the looper idles and
        // still shows its own address.
        assertEquals(page, web.web.lastLoadedUrl)
        Game.idle()
        assertEquals("""{"rank":5}""", web.got())
    }

    @Test
    fun publicInteractionReachesTheGameOncePerCallAndTypes2_11_13CloseThePage() {
        // Type 7 is the control case: it reaches the game like the others but leaves the page
        // open.
        for (type in listOf(2, 11, 13, 7)) {
            Game.unityMessages.clear()
            val web = open()
            thread { web.js.publicInteraction(type, "m$type") }.join()  // as the WebView's bridge thread calls it
            Game.idle()
            assertEquals(listOf(type to "m$type"), webMessages())
            assertEquals(type != 7, web.isFinishing)
        }
    }

    @Test
    fun type4HandsThePickedImageToThePageAsBase64() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val web = open()
        pickerIdle()
        // Type 4 opens the picture selector, and the pick below answers it.
        web.js.publicInteraction(4, "1")
        Game.idle()
        val png = File(app.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)) }
        pick(png.path)
        // The page is handed the file's bytes as a quoted data:image/png URL encoded with
        // Base64.DEFAULT, so the expected value is built from the same bytes.
        assertEquals("javascript:javaCallJs('data:image/png;base64,${Base64.encodeToString(png.readBytes(), Base64.DEFAULT)}')",
            web.web.lastLoadedUrl)
    }

    /** The page's call [type] with [msg], and the 178 result it gets back. */
    private fun faceVerify(type: Int, msg: String, inOtherProcess: Boolean): JSONObject {
        // Makes the only running process this pid under the app's :web name, so that the page
        // finds itself in a process with that suffix.
        if (inOtherProcess) shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo("${app.packageName}:web", Process.myPid(), null)))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)  // Tencent's check asks for it
        Game.unityMessages.clear()
        val web = open()
        web.js.publicInteraction(type, msg)
        Game.idle()
        if (inOtherProcess) {
            val helper = shadowOf(app).nextStartedActivity
            // In that case the result goes through MultipleTransHelperActivity, which the test
            // builds from the started intent so that the flow can go on.
            assertEquals(MultipleTransHelperActivity::class.java.name, helper.component!!.className)
            Robolectric.buildActivity(MultipleTransHelperActivity::class.java, helper).setup()
        }
        // The page had only its https address until now, so any javascript: URL means a result has
        // been handed over.
        assertTrue(Game.await { web.web.lastLoadedUrl.startsWith("javascript:") })
        // The call also reaches the game once, with type as its code and msg as its message.
        assertEquals(listOf(type to msg), webMessages())
        return JSONObject(web.got()).also { assertEquals(178, it.getInt("type")) }.getJSONObject("data")
    }

    @Test
    fun faceVerifyTypes55And56HandThePageItsResult() {
        val plain = faceVerify(55, "", false)
        assertEquals(1, plain.getInt("success"))
        assertEquals("9000", plain.getString("riskErrorNo"))
        val byName = faceVerify(56, """{"name":"张三","idCard":"110101199003071234"}""", false)
        assertEquals(1, byName.getInt("success"))
        assertEquals(1, byName.getInt("typeid"))
    }

    @Test
    fun aPageInAnotherProcessGetsFaceVerifyResultsThroughTheHelperScreenAsInProcess() {
        val plain = faceVerify(55, "", true)
        // A result that crosses processes keeps exactly these four keys.
        assertEquals(listOf("certifyid", "riskErrorNo", "success", "typeid"), plain.keys().asSequence().sorted().toList())
        assertEquals("9000", plain.getString("riskErrorNo"))
        val byName = faceVerify(56, """{"name":"张三","idCard":"110101199003071234"}""", true)
        assertEquals(1, byName.getInt("success"))
        assertEquals(1, byName.getInt("typeid"))
    }

    @Test
    fun theFileChooserAsksForPermissionsAndReturnsThePhotoTaken() {
        val web = open()
        val chooser = web.web.webChromeClient
        val params = Game.photoChooserParams()
        val got = mutableListOf<List<Uri>?>()
        // Each callback call adds its list, or null, so a decline shows as one null entry.
        val callback = ValueCallback<Array<Uri>?> { got += it?.toList() }
        // Declined in the SDK's own dialog: the page gets nothing.
        chooser.onShowFileChooser(web.findViewById(R.id.webView), callback, params)
        Game.idle()
        // The SDK's dialog is the application's latest popup, and its button is found in its
        // content view.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvNoAgree)!!.performClick()
        assertEquals(listOf(null), got)
        assertEquals("拒绝权限,无法进行上传文件...", (ShadowToast.getLatestToast().view as TextView).text.toString())
        // Agreed, and the system grants: the photo taken goes to the page.
        got.clear()
        // The guard is cleared before this open can reach the picker, as in the type 4 test.
        pickerIdle()
        chooser.onShowFileChooser(web.findViewById(R.id.webView), callback, params)
        Game.idle()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvSure)!!.performClick()
        Game.idle()
        val asked = shadowOf(web).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in asked.requestedPermissions)
        // Granted in the shadow before the result is delivered, so permission checks after it
        // agree with the callback.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        Game.idle()
        pick("/sdcard/DCIM/p1.jpg")
        // The picked path comes back to the page as Uri.parse of that path.
        assertEquals(listOf(listOf(Uri.parse("/sdcard/DCIM/p1.jpg"))), got)
    }
}
