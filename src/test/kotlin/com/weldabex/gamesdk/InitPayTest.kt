/*
 * Drives the SDK through its command channel under Robolectric. Each test starts Game, sends a
 * numbered command with a JSON payload, and checks the reply for that command. It also checks what
 * the command left behind in SDK singletons, in the requests the server recorded, or in the
 * shadowed package manager. Command 0 runs init sub-steps, 3 pays, and 4 shows the privacy popup.
 * The init and pay helpers clear Game.replies before sending, so the reply read afterwards comes
 * from that call and not from an earlier one in the same test.
 */
package com.weldabex.gamesdk

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import com.brarofen.online.wxapi.WXPayEntryActivity
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.tencent.mm.opensdk.modelpay.PayResp
import com.umeng.commonsdk.UMConfigure
import com.weldabex.gamesdk.common.net.HostDomain
import com.weldabex.gamesdk.common.net.TestHostDomain
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.pay.WeChatCallbackSingleton
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class InitPayTest {
    private lateinit var game: Activity

    @Before
    fun setUp() {
        Game.start()
        // setup() takes the plain activity through create, start and resume, so the shadows below
        // act on a resumed host activity.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Returns the whole command-0 reply; the test below checks the state each sub-step left rather
     * than the reply's contents.
     */
    private fun init(data: String): JSONObject {
        Game.replies.clear()
        Game.send(0, data)
        return Game.reply(0)
    }

    private fun pay(type: Int, payPoint: Int): JSONObject {
        Game.replies.clear()
        // type selects the method (1 WeChat, 2 Alipay, 3 DD coin in the tests below), and the
        // escaped string in json reaches the server as extends; payPoint arrives as aid and typeId
        // as typeid.
        Game.send(3, """{"payPoint":$payPoint,"type":$type,"typeId":2,"json":"{\"role\":7}"}""")
        // Only the data object is returned, holding the code and description the game sees.
        return Game.reply(3).getJSONObject("data")
    }

    /**
     * Takes the newest recorded request whose path contains the fragment, so repeated pays read
     * the latest order; last throws NoSuchElementException when none matches.
     */
    private fun lastRequest(path: String) = Game.server.requests.last { it.path.contains(path) }

    @Test
    fun initEachSubTypeRunsItsPartAndReplies() {
        // subType 0 stores the base init data: appChannel goes into GameSdk's init data and netEnv
        // into AppContext.
        init("""{"subType":0,"netEnv":1,"appChannel":"pre"}""")
        assertEquals("pre", GameSdk.getSdkInitData().appChannel)
        assertEquals(1, AppContext.netEnv)

        // subType 1 points the URL manager's named domains at HostDomain for netEnv 0 and at
        // TestHostDomain for netEnv 1.
        init("""{"subType":1,"netEnv":0,"appPlatform":"android"}""")
        assertEquals(HostDomain.BASE_URL_PAY, RetrofitUrlManager.getInstance().fetchDomain("BASE_URL_PAY").toString())
        assertEquals("https", RetrofitUrlManager.getInstance().fetchDomain("BASE_URL_HTTPS_SDK_USER").scheme())
        init("""{"subType":1,"netEnv":1,"appPlatform":"android"}""")
        assertEquals(TestHostDomain.BASE_URL_PAY, RetrofitUrlManager.getInstance().fetchDomain("BASE_URL_PAY").toString())

        // One-key login: after init the number is pre-fetched from the device's SIM.
        val phone = shadowOf(game.getSystemService(TelephonyManager::class.java))
        phone.setSimState(TelephonyManager.SIM_STATE_READY)
        phone.setSimOperator("46000")
        phone.setLine1Number("13800138000")
        // Clearing the cache first means a cache present after init can only come from the
        // pre-fetch that subType 2 started.
        OneKeyLoginManager.getInstance().clearScripCache(game)
        init("""{"subType":2}""")
        assertTrue(OneKeyLoginManager.getInstance().getScripCache(game))

        // subType 4 hands umsocialKey to UMConfigure, where it shows as sAppkey.
        init("""{"subType":4,"umsocialKey":"um-pre"}""")
        assertEquals("um-pre", UMConfigure.sAppkey)
        // subType 3 and subType 5 are exercised for their reply alone; no state of theirs is
        // asserted.
        init("""{"subType":3,"umsocialKey":"um-key","wechatAppId":"wx1","qqAppId":"qq1"}""")

        init("""{"subType":5,"douYinAppConvertAppId":"dy1","appChannel":"c"}""")
        // subType -1 runs the parts together, and the key from this payload replaces the earlier
        // um-pre.
        init("""{"subType":-1,"netEnv":1,"umsocialKey":"um-all"}""")
        assertEquals("um-all", UMConfigure.sAppkey)
    }

    /** WeChat as a device holds it: its package, signed with the certificate the WeChat SDK checks, declaring its API level. */
    private fun installWeChat(apiLevel: Int) {
        // The WeChat SDK's own class file is read from the test classpath so the installed package
        // can carry the certificate that class holds.
        val sdkClass = javaClass.classLoader!!.getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.use { it.readBytes() }
        // ISO-8859-1 maps each byte to one char, so the regex can search raw class bytes for the
        // long hex string; Signature accepts that hex form directly.
        val cert = Regex("3082[0-9a-f]{600,}").find(String(sdkClass, Charsets.ISO_8859_1))!!.value
        shadowOf(game.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(cert))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                // The tests pass a high level so pay can go ahead, and 0 to make WeChat too old to
                // pay.
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", apiLevel) }
            }
        })
    }

    @Test
    fun wechatAndAlipayFetchTheOrderThenAnswerNotInstalled() {
        // Without WeChat installed the order is still fetched from the server before the 9001
        // answer.
        val wechat = pay(1, 6)
        assertEquals(mapOf("format" to "json", "aid" to "6", "typeid" to "2", "extends" to """{"role":7}"""), lastRequest("wxpay/pay").params)
        assertEquals(9001, wechat.getInt("code"))
        assertEquals("未安装微信", wechat.getString("description"))

        // A missing Alipay app gives the same code 9001 but a different description.
        val alipay = pay(2, 6)
        assertEquals("6", lastRequest("aliapppay/pay").params["aid"])
        assertEquals(9001, alipay.getInt("code"))
        assertEquals("支付异常", alipay.getString("description"))
    }

    @Test
    fun wechatPayResultComesBackThroughWXPayEntryActivity() {
        installWeChat(0x27000D41)
        // The callback held before sending; a different instance afterwards shows the pay flow
        // registered its own.
        val before = WeChatCallbackSingleton.getInstance().payCallBack()
        Game.replies.clear()
        // Sent directly rather than through pay(), since no reply exists until WeChat answers.
        Game.send(3, """{"payPoint":6,"type":1,"typeId":2,"json":"{}"}""")
        // The order reached WeChat's SDK: WeChatPay left its callback for WeChat's answer.
        assertTrue(Game.await { WeChatCallbackSingleton.getInstance().payCallBack() !== before })
        assertEquals(lastRequest("wxpay/pay").params["aid"], "6")
        assertTrue(Game.replies.isEmpty())
        // WeChat answers by opening the app's pay entry screen, whose handler gets its PayResp.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // errCode 0 is PayResp's success code; it becomes code 0 in the reply and finishes the
        // entry activity.
        entry.onResp(PayResp().apply { errCode = 0 })
        val reply = Game.reply(3).getJSONObject("data")
        assertEquals(0, reply.getInt("code"))
        assertEquals("支付成功", reply.getString("description"))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun ddCoinPaysThroughTheServerAlone() {
        // A login through the API comes first because DD-coin pay needs a signed-in user; the same
        // pay without it gets 1002 in payFailuresCarryTheirCodes.
        runBlocking { NetApiService.create().uMenLogin("o1", "t1", "玩家", "", "game", "union-dd", 1, null) }
        val reply = pay(3, 60)
        // payPoint 60 reaches Diamond/recharge as money; no client pay SDK takes part.
        assertEquals("60", lastRequest("Diamond/recharge").params["money"])
        assertEquals(0, reply.getInt("code"))
        assertEquals("支付成功", reply.getString("description"))
    }

    @Test
    fun payFailuresCarryTheirCodes() {
        // The server refuses an order: its code and message reach the game.
        val refused = pay(1, 0)
        assertEquals(1001, refused.getInt("code"))
        assertEquals("参数错误: aid", refused.getString("description"))
        // Nobody is logged in here, so the DD-coin pay that succeeds elsewhere returns 1002.
        val notSignedIn = pay(3, 60)
        assertEquals(1002, notSignedIn.getInt("code"))
        assertEquals("请先登录", notSignedIn.getString("description"))

        // WeChat too old to pay.
        installWeChat(0)
        // An API level of 0 gives 9002, not the 9001 of a missing app.
        assertEquals(9002, pay(1, 6).getInt("code"))

        // With Alipay present the order goes to the Alipay SDK's PayTask, whose answer here is no 9000.
        shadowOf(game.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Launcher" } })
        val alipay = pay(2, 6)
        assertEquals(-3, alipay.getInt("code"))
        assertEquals("支付失败", alipay.getString("description"))
    }

    @Test
    fun privacyPopupAgreeRepliesAndDisagreeExits() {
        // Command 4 takes no payload and shows a popup on the application window instead of
        // replying at once.
        Game.send(4)
        val popup = shadowOf(game.application).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<android.view.View>(R.id.tvAgree)!!.performClick()
        // Game.idle lets the click's follow-up run before the reply is read.
        Game.idle()
        val reply = Game.reply(4).getJSONObject("data")
        assertEquals(0, reply.getInt("code"))
        assertEquals("确认", reply.getString("description"))
        assertFalse(popup.isShowing)

        // Disagreeing finishes the host activity and sends no reply, so the list cleared here
        // stays empty.
        Game.replies.clear()
        Game.send(4)
        shadowOf(game.application).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.tvNoAgree)!!.performClick()
        Game.idle()
        assertTrue(game.isFinishing)
        assertTrue(Game.replies.isEmpty())
    }
}
