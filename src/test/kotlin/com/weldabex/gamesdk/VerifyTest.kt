/*
 * Drives the identity-verification flows through real activities and popups under Robolectric.
 * Each flow is judged by what reached the test server, which toast appeared and what the web page
 * was handed. Each test starts from the game activity that start() builds, and that call also sets
 * the mark requests() counts from, so only this test's calls are seen. Views are found with the
 * shown, at, text and type helpers, which walk window trees, and settle() runs after anything that
 * opens or closes a popup. The face-verification tests open a WebActivity and call its AndroidJs
 * interface directly. They then read the result back from the last javascript: URL the WebView
 * loaded.
 */
package com.weldabex.gamesdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk
import com.weldabex.gamesdk.ui.pop.CommonTipPop
import com.weldabex.gamesdk.ui.pop.YoungDayVerifyPop
import com.weldabex.gamesdk.ui.pop.YoungDayVerifyPopActivity
import com.weldabex.gamesdk.ui.verify.VerifyActivity
import com.weldabex.gamesdk.ui.view.ImgCheckBox
import com.weldabex.gamesdk.ui.web.AndroidJs
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.AppContext
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerifyTest {
    /**
     * Popups such as YoungDayVerifyPop and CommonTipPop are built over this activity.
     */
    private lateinit var game: Activity

    @Before
    fun start() {
        game = startGame()
    }

    @Test
    fun verifyScreenSendsNameAndIdOnceTheProtocolIsConfirmed() {
        signIn()
        // Command 5 with youngSwitch 4 starts VerifyActivity; the test builds the screen itself
        // from the intent that nextStarted() takes.
        Game.send(5, """{"youngSwitch":4}""")
        val verify = Robolectric.buildActivity(VerifyActivity::class.java, nextStarted()).setup().get()
        val screen = verify.window.decorView
        screen.type(R.id.etUserRealName, "李四")
        screen.type(R.id.etUserIdCardNum, "11010119900307888X")
        screen.at(R.id.btnNext).performClick()
        // Next sends nothing yet: it opens a protocol confirmation popup, which is found by its
        // tvSure button once the looper has settled.
        settle()
        val sure = shown(R.id.tvSure)!!
        assertTrue(sure.rootView.text(R.id.tvContent).contains("《实名认证服务协议》《星游未成年人保护计划》"))
        // Nothing may reach Card/set before the protocol is confirmed in the popup.
        assertTrue(requests("Card/set").isEmpty())
        sure.performClick()

        assertTrue(toasted("实名认证成功！"))
        // single() also fails if the confirmation sent Card/set more than once.
        requests("Card/set").single().params.let {
            assertEquals("李四", it["name"])
            assertEquals("11010119900307888X", it["idcard"])
        }
        assertTrue(verify.isFinishing)
        // Confirming in the popup ticks the screen's own protocol box as well.
        assertTrue((screen.at(R.id.cbProtocol) as ImgCheckBox).isChecked)
    }

    @Test
    fun verifyPopSendsNameAndIdInTheirPlacesAndStaysOpenWhenRefused() {
        signIn()
        // With 1 as its second argument, the pop shows no ivClose, as the asserts below check.
        val pop = YoungDayVerifyPop(game, 1).also { it.showPopupWindow() }
        settle()
        val root = shown(R.id.btnVerifyCommit)!!.rootView
        assertNull(shown(R.id.ivClose))
        root.type(R.id.etUserRealName, "王五")
        // The ten-digit id is not stopped before sending. It reaches Card/set, as the list below
        // shows, and the format-error toast follows while the pop stays open.
        root.type(R.id.etUserIdCardNum, "1101011990")
        root.at(R.id.tvProtocol).performClick()
        root.at(R.id.btnVerifyCommit).performClick()
        assertTrue(toasted("身份证号格式错误"))
        assertTrue(pop.isShowing)

        root.type(R.id.etUserIdCardNum, "110101199003079999")
        root.at(R.id.btnVerifyCommit).performClick()
        assertTrue(toasted("实名认证成功！"))
        // Both attempts are recorded in order, each with the name and id it carried.
        assertEquals(listOf("王五" to "1101011990", "王五" to "110101199003079999"),
            requests("Card/set").map { it.params["name"] to it.params["idcard"] })
        // The pop closes only once the looper runs, so it is checked after a settle.
        settle()
        assertFalse(pop.isShowing)
    }

    @Test
    fun emptyFieldsOrADeclinedProtocolSendNothing() {
        signIn()
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        val screen = verify.window.decorView
        screen.type(R.id.etUserRealName, "李四")
        // With the id field empty the Next button stays disabled, so the empty cases are driven
        // through nextUserIdVerify directly.
        assertFalse(screen.at(R.id.btnNext).isEnabled)
        // An empty name gives one toast and an empty id another; neither call sends anything, as
        // the request check at the end shows.
        verify.nextUserIdVerify("", "11010119900307888X")
        assertEquals("请输入您真实姓名", lastToast())
        verify.nextUserIdVerify("李四", "")
        assertEquals("请输入您身份证号码", lastToast())

        // The pop's activity form is built without an intent, and its commit stays disabled while
        // the name field is empty.
        val popScreen = Robolectric.buildActivity(YoungDayVerifyPopActivity::class.java).setup().get().window.decorView
        popScreen.type(R.id.etUserIdCardNum, "11010119900307888X")
        assertFalse(popScreen.at(R.id.btnVerifyCommit).isEnabled)
        popScreen.type(R.id.etUserRealName, "李四")
        popScreen.at(R.id.btnVerifyCommit).performClick()
        settle()
        // Declining in the protocol popup closes it and leaves Card/set untouched.
        shown(R.id.tvNoAgree)!!.performClick()
        settle()
        assertNull(shown(R.id.tvNoAgree))
        assertTrue(requests("Card/set").isEmpty())
    }

    /**
     * Opens WebActivity on a fixed https address through its webUrl extra, and returns its
     * WebView, found by walking the window tree.
     */
    private fun page(): WebView {
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("webUrl", "https://page.example/face")).setup().get()
        return web.window.decorView.at(R.id.webView) as WebView
    }

    /**
     * The object registered on the WebView under the name AndroidJs, taken from its shadow so that
     * tests can call it as the page would.
     */
    private fun WebView.js() = shadowOf(this).getJavascriptInterface("AndroidJs") as AndroidJs

    /** The `{type:178, data:JSCertifyBean}` the page was handed through javaCallJs, if any. */
    private fun WebView.certify(): JSONObject? = shadowOf(this).lastLoadedUrl
        ?.takeIf { it.startsWith("javascript:javaCallJs(") }
        ?.let { JSONObject(JSONTokener(it.removePrefix("javascript:javaCallJs(").removeSuffix(")")).nextValue() as String) }
        ?.also { assertEquals(178, it.getInt("type")) }?.getJSONObject("data")

    /**
     * Checks that the camera was the only permission requested. The permission is granted in the
     * shadow application only when result is PERMISSION_GRANTED, and only then is result delivered
     * with the same request code. Because the grant comes first, a permission check made after the
     * callback sees the same answer.
     */
    private fun answerCamera(activity: Activity, result: Int) {
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun faceVerifyByNameGoesToTencentAfterTheCameraIsAllowedAndAnswersThePage() {
        // netEnv is reset so that the assert after start shows only the value that start itself
        // set.
        AppContext.netEnv = 0 // as in a fresh process
        Game.start()
        assertEquals(1, AppContext.netEnv) // the init data's, before any web page syncs it
        val web = page()
        // Type 56 carries a name and id as JSON, and they are sent on to Face/riskCertifyInit
        // under name and idCard.
        web.js().publicInteraction(56, """{"name":"赵六","idCard":"110101199003071111"}""")
        assertTrue(Game.await { requests("Face/riskCertifyInit").isNotEmpty() })
        requests("Face/riskCertifyInit").single().params.let {
            assertEquals("赵六", it["name"])
            assertEquals("110101199003071111", it["idCard"])
        }
        // The camera is asked for only after the init request, and the page has been handed no
        // result until the request is answered.
        Game.await { shadowOf(web.context as Activity).lastRequestedPermission != null }
        assertNull(web.certify())
        answerCamera(web.context as Activity, PackageManager.PERMISSION_GRANTED)

        assertTrue(Game.await { web.certify() != null })
        val result = web.certify()!!
        assertEquals(1, result.getInt("success"))
        assertEquals(1, result.getInt("typeid"))
        assertEquals("0", result.getString("riskErrorNo"))
        // lastInput is what the face SDK was last started with; its agreementNo comes back to the
        // page as certifyid.
        val input = WbCloudFaceVerifySdk.getInstance().lastInput!!
        assertEquals(input.agreementNo, result.getString("certifyid"))
        assertEquals("YOUR_TEST_APP_ID", input.openApiAppId)
    }

    @Test
    fun faceVerifyWithoutAnIdentityGoesThroughAlipay() {
        val web = page()
        // Type 55 with an empty message sends Face/riskCertifyInit without a name, then
        // Alipay/riskCertifyInit with bizcode FACE_SDK. The result has typeid 2 and riskErrorNo
        // 9000, where the named path gives typeid 1 and 0.
        web.js().publicInteraction(55, "")
        assertTrue(Game.await { web.certify() != null })
        val result = web.certify()!!
        assertEquals(1, result.getInt("success"))
        assertEquals(2, result.getInt("typeid"))
        assertEquals("9000", result.getString("riskErrorNo"))
        assertTrue(requests("Face/riskCertifyInit").single().params["name"] == null)
        requests("Alipay/riskCertifyInit").single().params.let {
            assertEquals("FACE_SDK", it["bizcode"])
            assertTrue(it["returnurl"]!!.isNotEmpty())
        }
        assertTrue(result.getString("certifyid").isNotEmpty())
    }

    @Test
    fun faceVerifyStopsOnAMissingNameARefusedInitOrADeniedCamera() {
        val web = page()
        val activity = web.context as Activity
        // A missing name is refused with a toast and no request. A short id still reaches
        // Face/riskCertifyInit and ends in the format-error toast, so only 1101 is listed.
        web.js().publicInteraction(56, """{"name":"","idCard":"110101199003071111"}""")
        assertTrue(toasted("请输入姓名"))
        web.js().publicInteraction(56, """{"name":"赵六","idCard":"1101"}""")
        assertTrue(toasted("身份证号格式错误"))
        assertEquals(listOf("1101"), requests("Face/riskCertifyInit").map { it.params["idCard"] })

        web.js().publicInteraction(56, """{"name":"赵六","idCard":"110101199003071111"}""")
        assertTrue(Game.await { shadowOf(activity).lastRequestedPermission != null })
        // A denied camera opens the system settings page for the app, and the page is handed no
        // result.
        answerCamera(activity, PackageManager.PERMISSION_DENIED)
        settle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().action)
        assertNull(web.certify())
    }

    @Test
    fun privacyPermissionAndTipPopsShowTheirTextsAndButtons() {
        // Command 4 shows the privacy popup; agreeing answers command 4 with a description in its
        // data, and the popup is gone after a settle.
        Game.send(4)
        settle()
        val privacy = shown(R.id.tvAgree)!!.rootView
        assertTrue(privacy.text(R.id.tvContent).contains("《用户协议》、《隐私协议》和《未成年人隐私政策》"))
        assertEquals("不同意", privacy.text(R.id.tvNoAgree))
        privacy.at(R.id.tvAgree).performClick()
        assertEquals("确认", Game.reply(4).getJSONObject("data").getString("description"))
        settle()
        assertNull(shown(R.id.tvAgree))

        val web = page()
        // Starts as a non-null empty array, so the assert below proves that the callback ran with
        // null rather than never running.
        var chosen: Array<Uri>? = arrayOf()
        val params = Game.photoChooserParams()
        // The file chooser first shows the SDK's own permission popup; declining it passes null to
        // the callback and shows a toast.
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { chosen = it }, params)
        settle()
        val permission = shown(R.id.tvSure)!!.rootView
        assertTrue(permission.text(R.id.tvContent).contains("相机"))
        assertEquals("同意", permission.text(R.id.tvSure))
        permission.at(R.id.tvNoAgree).performClick()
        assertNull(chosen)
        assertEquals("拒绝权限,无法进行上传文件...", lastToast())

        val clicked = mutableListOf<String>()
        // The left handler gets the pop and dismisses it, while the right handler only records, so
        // the pop stays up until the left click.
        CommonTipPop(game).setTitle("温馨提示").setContent("账号已封禁")
            .leftBtnClick("稍后再说") { clicked += "left"; it.dismiss() }
            .rightBtnClick("联系客服") { clicked += "right" }.showPopupWindow()
        settle()
        val tip = shown(R.id.tvLeftBtn)!!.rootView
        assertEquals(listOf("温馨提示", "账号已封禁", "稍后再说", "联系客服"),
            listOf(R.id.tvTitle, R.id.tvContent, R.id.tvLeftBtn, R.id.tvRightBtn).map { tip.text(it) })
        tip.at(R.id.tvRightBtn).performClick()
        tip.at(R.id.tvLeftBtn).performClick()
        // Each button calls only its own handler, in the order clicked.
        assertEquals(listOf("right", "left"), clicked)
        settle()
        assertNull(shown(R.id.tvLeftBtn))
    }
}
