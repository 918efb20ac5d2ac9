/*
 * Runs the login flows end to end against the in-process SdkServer. The game sends command 1 and
 * screens start; a test opens each started screen as Android would, taps and types into it, and
 * checks the recorded requests and the login reply with backType 1. The internal top-level helpers
 * wrap Robolectric shadows for other tests too: device setup (a fresh ANDROID_ID, a SIM, installed
 * packages), finding started activities, and waiting on requests through Game.await. setUp clears
 * cookies, starts Game with a full init payload and then gives the test a new device, so each flow
 * begins without cookies on a device the server hasn't seen.
 */
package com.weldabex.gamesdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.weldabex.gamesdk.common.net.imp.NetCookieJarImpl
import com.weldabex.gamesdk.server.SdkServer
import com.weldabex.gamesdk.ui.login.InputSmsCodeActivity
import com.weldabex.gamesdk.ui.login.LoginBindActivity
import com.weldabex.gamesdk.ui.login.OneLoginBindActivity
import com.weldabex.gamesdk.ui.login.PhoneNumLoginActivity
import com.weldabex.gamesdk.ui.login.WelcomeLoginActivity
import com.weldabex.gamesdk.ui.web.WebActivity
import com.weldabex.gamesdk.utils.UserInfoUtil
import com.weldabex.gamesdk.utils.sp.SPConfigStaticUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/**
 * A getter, so each read returns the application of the test that is running.
 */
internal val app: Application get() = RuntimeEnvironment.getApplication()

/** A device of its own, so what the server keeps per client (codes, accounts, devices) starts empty. */
internal fun newDevice() {
    // The SDK reads ANDROID_ID through Settings.System, which Android forwards to Settings.Secure and Robolectric doesn't.
    Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().take(16))
    // Clearing these stored identifiers stops the SDK reusing the previous device's values.
    listOf("STR_NEW_MAC", "STR_UDID", "STR_SLOTID_ANDROID_ID").forEach { SPConfigStaticUtils.put(it, null) }
}

/** A ready China Mobile SIM reporting its line number: what ShanYan's pre-fetch needs. */
internal fun simCard() = shadowOf(app.getSystemService(TelephonyManager::class.java)).run {
    setSimState(TelephonyManager.SIM_STATE_READY)
    setLine1Number("13800138000")
    setSimOperator("46000")
}

/**
 * A package with only its name, enough for the SDK's checks that an app is installed.
 */
internal fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

/** The next start of [cls] the SDK asked for (starts of other screens before it are passed over). */
internal fun started(cls: Class<out Activity>): Intent {
    var intent: Intent? = null
    check(Game.await {
        // Drains the started-activity queue until cls appears; starts of other screens are
        // consumed on the way, so a later started() call can't find them.
        intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        intent != null
    }) { "${cls.simpleName} not started" }
    return intent!!
}

/** Opens the screen the SDK started, as Android would. */
internal fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

/** A player's tap: only a shown, enabled view takes it. */
internal fun View.tap() {
    // Refusing hidden or disabled views stops tests tapping what a player couldn't, such as the
    // code button before the number is complete.
    assertTrue("$this can't be tapped", isShown && isEnabled)
    performClick()
    // Idling after the click lets work the click posted run before the test looks.
    Game.idle()
}

internal fun Activity.tap(id: Int) = findViewById<View>(id)!!.tap()
/**
 * Idles after setText, so formatting or a submit triggered by the text watchers has run.
 */
internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text).also { Game.idle() }
internal fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
internal fun popup(id: Int): View = shadowOf(app).latestPopupWindow.contentView.findViewById(id)!!
/**
 * Null when no toast was shown or its view isn't a TextView.
 */
internal fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

/** The last request the server got on [path], waiting for it to come. */
internal fun request(path: String, count: Int = 1): SdkServer.Recorded {
    // count lets a caller wait for the n-th request on a path when earlier ones are already
    // recorded; unlike InitPayTest's contains, endsWith matches only the tail of the path.
    check(Game.await { Game.server.requests.count { it.path.endsWith(path) } >= count }) { "no $path" }
    return Game.server.requests.last { it.path.endsWith(path) }
}

/** The `data` of the next login reply (backType 1) the game gets. */
internal fun loginReply(action: () -> Unit): JSONObject {
    // Cleared first, so the reply read after the action comes from it.
    Game.replies.clear()
    action()
    return Game.reply(1).getJSONObject("data")
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() {
        NetCookieJarImpl.clearCookies()
        // subType -1 runs every init part at once, with netEnv 1 and the protocol URLs the welcome
        // screen links to.
        Game.start("""{"subType":-1,"netEnv":1,"appPlatform":"android","appChannel":"test","umsocialKey":"um",
            "userProtocolUrl":"https://h5.example/user.html","privacyProtocolUrl":"https://h5.example/privacy.html","youthProtocolUrl":"https://h5.example/youth.html"}""")
        newDevice()
    }

    /** Command 1, as the game sends it; the welcome screen fetches the TG id. */
    private fun welcome(): WelcomeLoginActivity = Game.send(1).let { open(WelcomeLoginActivity::class.java) }
        .also { check(Game.await { SPConfigStaticUtils.getString("tgid")!!.isNotEmpty() }) { "no TG id" } }

    private fun TextView.tapLink(label: String) {
        val s = text as Spanned
        // Fires the clickable span whose covered text contains label, as a tap on it would; first
        // throws if no span matches.
        s.getSpans(0, s.length, ClickableSpan::class.java).first { label in s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)) }.onClick(this)
    }

    private fun tgid() = SPConfigStaticUtils.getString("tgid")!!

    @Test
    fun oneKeyLoginWithThePreFetchedNumber() {
        simCard()
        val welcome = welcome()
        // The number pre-fetched from simCard's SIM is shown masked.
        assertEquals("「 138****8000 」", welcome.text(R.id.tvOneLoginPhoneNumber))
        val protocol = welcome.findViewById<TextView>(R.id.tvProtocol)
        protocol.tapLink("用户协议")
        started(WebActivity::class.java).run { assertEquals("https://h5.example/user.html", getStringExtra("webUrl")); assertEquals("用户协议", getStringExtra("webPageTitle")) }
        protocol.tapLink("中国移动认证服务条款")
        // The operator's terms link opens a fixed address rather than one passed at init.
        assertEquals("https://wap.cmpassport.com/resources/html/contract.html", started(WebActivity::class.java).getStringExtra("webUrl"))

        // Box unticked: the protocol popup asks; declining sends nothing, agreeing logs in.
        welcome.tap(R.id.btnOneLogin)
        popup(R.id.tvNoAgree).tap()
        // Declining leaves the protocol box unticked.
        assertFalse(welcome.cbProtocol.isChecked)
        assertTrue(Game.server.requests.none { it.path.endsWith("flashlogin") })
        Thread.sleep(2000) // the button takes one tap per 2 s of wall-clock time
        welcome.tap(R.id.btnOneLogin)
        // Agreeing in the popup starts the one-key login, and the reply is read after it.
        val reply = loginReply { popup(R.id.tvSure).tap() }

        val login = request("api/method/flashlogin")
        assertEquals("android", login.params["platform"])
        assertTrue(login.params["token"]!!.isNotEmpty() && login.params["data"]!!.isNotEmpty())
        // The TG id fetched on the welcome screen travels as a cookie on the login request.
        assertEquals(listOf("tgid=${tgid()}"), login.headers["cookie"])
        assertEquals(0, reply.getInt("code"))
        assertEquals("onekey", reply.getString("logintype"))
        // The reply's cookie is a passport of 32 hex digits, the same value UserInfoUtil keeps.
        assertTrue(reply.getString("cookie").matches(Regex("Brarofen_Passport=[0-9a-f]{32}")))
        assertEquals(reply.getString("cookie"), UserInfoUtil.userCookie())
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun phoneNumberLoginWithTheSmsCode() {
        val welcome = welcome()
        // With no SIM there is no pre-fetched number, so the one-key button offers phone-number
        // login instead.
        assertEquals("手机号登录", welcome.text(R.id.btnOneLogin))
        welcome.tap(R.id.btnOneLogin)
        val phone = open(PhoneNumLoginActivity::class.java)
        // Typed key by key as a user does: the field shows the 3-4-4 form the code button waits for.
        val field = phone.findViewById<EditText>(R.id.etPhoneNumber)
        // Inserting one char at the cursor fires the text watcher per key, as typing does.
        fun key(c: Char) = field.text.insert(field.selectionEnd, "$c")
        "1380013800".forEach(::key)
        // Ten digits come out grouped 3-4-3, and the code button stays disabled until the
        // eleventh.
        assertEquals("138 0013 800", field.text.toString())
        assertFalse(phone.findViewById<View>(R.id.btnSmsCode).isEnabled)
        key('0')
        // Deleting the second space takes the digit before it; typing it again puts the space back.
        field.text.delete(8, 9)
        // From "138 0013 8000", removing the space at index 8 also drops the 3 at index 7, and the
        // remaining digits regroup as shown.
        assertEquals("138 0018 000", field.text.toString())
        key('3')
        assertEquals("138 0013 8000", field.text.toString())
        // Ticking the protocol box comes before the code button is tapped.
        phone.tap(R.id.cbProtocol)
        phone.tap(R.id.btnSmsCode)
        assertTrue(request("Auth/requestCode").params["data"]!!.isNotEmpty())
        val sms = open(InputSmsCodeActivity::class.java)
        // The code screen shows the number with +86 and the same grouping.
        assertEquals("验证码已发送至 +86 138 0013 8000", sms.text(R.id.tvMsgCodeDesc))

        // Advancing the main looper 60 s lets the resend countdown run out so tvReSend can be
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        sms.tap(R.id.tvReSend)
        request("Auth/requestCode", 2)
        // Typing the last code the server issued completes the login.
        val reply = loginReply { sms.type(R.id.etMsgCode, Game.server.lastSmsCode()!!) }

        val login = request("api/method/smslogin")
        // The SMS login carries tgid both as its own header and in the cookie.
        assertEquals(listOf(tgid()), login.headers["tgid"])
        assertEquals(listOf("tgid=${tgid()}"), login.headers["cookie"])
        assertEquals(0, reply.getInt("code"))
        // Phone login names its fields loginType and token, where one-key login uses logintype and
        // cookie.
        assertEquals("phone", reply.getString("loginType"))
        assertEquals(UserInfoUtil.userCookie(), reply.getString("token"))
        // A successful login finishes every screen of the flow.
        assertTrue(welcome.isFinishing && phone.isFinishing && sms.isFinishing)
    }

    @Test
    fun tooManyCodesAskTheCaptchaWhichGivesTheScreenBackWhenClosedOrFailed() {
        // Built directly rather than started from the welcome screen, so no TG id fetch comes
        // before it.
        val phone = Robolectric.buildActivity(PhoneNumLoginActivity::class.java).setup().get()
        phone.tap(R.id.cbProtocol)
        phone.type(R.id.etPhoneNumber, "138 0013 8000")
        // The first two code requests pass, each opening the code screen; the third brings up the
        // captcha.
        repeat(2) { phone.tap(R.id.btnSmsCode); started(InputSmsCodeActivity::class.java) }
        phone.tap(R.id.btnSmsCode)
        request("api/getSlider.ashx")
        // The captcha dialog is looked for once the slider request has reached the server.
        val captcha = ShadowDialog.getLatestDialog()
        assertTrue(captcha.javaClass.name.startsWith("com.geetest.") && captcha.isShowing)

        // Backing out of the captcha reports failure by toast and leaves no dialog showing.
        captcha.onBackPressed()
        Game.idle()
        assertEquals("获取验证码失败", toast())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        // Again (the captcha SDK starts at most once a wall-clock second), and it fails to load: no captcha service is reached here.
        Thread.sleep(1100)
        ShadowToast.reset()
        phone.tap(R.id.btnSmsCode)
        request("api/getSlider.ashx", 2)
        // Polls at most 100 times, each round idling the main looper 500 ms and sleeping 20 ms,
        // and stops as soon as a toast is shown.
        for (i in 0 until 100) if (toast() == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)).also { Thread.sleep(20) }
        assertEquals("获取验证码失败", toast())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // The phone screen stays open, so the player can try again.
        assertFalse(phone.isFinishing)
    }

    @Test
    fun weChatLoginBindsAPhoneBySmsThenVerifiesANewDevice() {
        val welcome = welcome()
        welcome.tap(R.id.cbProtocol)
        welcome.tap(R.id.ivWechatLogin)
        // Without the WeChat package the tap only shows a toast.
        assertEquals("未安装微信", toast())
        install("com.tencent.mm")

        // A new account has no phone: -1009, and without a pre-fetched number the SMS bind screen.
        welcome.tap(R.id.ivWechatLogin)
        val bind = open(LoginBindActivity::class.java)
        // The third-party login reaches the server's umeng callback with appname weixin and the TG
        // id header.
        val umeng = request("api/umeng/callback.ashx")
        assertEquals("weixin", umeng.params["appname"])
        assertEquals(listOf(tgid()), umeng.headers["tgid"])
        assertEquals("绑定手机号", bind.text(R.id.tvTitle))
        // The passport issued before binding, which the bind request must carry.
        val passport = UserInfoUtil.userCookie()
        bind.type(R.id.etPhoneNumber, "139 0013 9000")
        bind.tap(R.id.tvGetSmsCode)
        request("Auth/requestCode")
        // Bind stays disabled until a code is typed.
        assertFalse(bind.findViewById<View>(R.id.btnBind).isEnabled)
        bind.type(R.id.etSmsCode, Game.server.lastSmsCode()!!)
        var reply = loginReply { bind.tap(R.id.btnBind) }
        // The bind request sends the account's passport first, then the tgid cookie.
        assertEquals(listOf("$passport; tgid=${tgid()}"), request("api/method/smsverify").headers["cookie"])
        assertEquals("绑定成功", reply.getString("message"))
        assertEquals("bind", reply.getString("operation"))
        assertEquals(UserInfoUtil.userCookie(), reply.getString("result"))
        assertTrue(welcome.isFinishing && bind.isFinishing)

        // Bound, on this device: straight in.
        reply = loginReply { welcome().run { tap(R.id.cbProtocol); tap(R.id.ivWechatLogin) } }
        assertEquals("weixin", reply.getString("logintype"))

        // The same WeChat user on another device: -1008, verified by SMS to the bound number.
        newDevice()
        welcome().run { tap(R.id.cbProtocol); tap(R.id.ivWechatLogin) }
        val verify = open(LoginBindActivity::class.java)
        assertEquals("新设备验证", verify.text(R.id.tvTitle))
        // The number field is locked to the number already bound.
        assertFalse(verify.findViewById<View>(R.id.etPhoneNumber).isEnabled)
        verify.tap(R.id.tvGetSmsCode)
        request("Auth/requestCode", 2)
        verify.type(R.id.etSmsCode, Game.server.lastSmsCode()!!)
        reply = loginReply { verify.tap(R.id.btnBind) }
        assertEquals("新设备验证成功", reply.getString("message"))
        reply = loginReply { welcome().run { tap(R.id.cbProtocol); tap(R.id.ivWechatLogin) } }
        assertEquals(0, reply.getInt("code"))
    }

    @Test
    fun qqLoginOnThePhoneScreenBindsTheOneKeyNumber() {
        simCard()
        // Reaches the phone screen through the other-login button and ticks its protocol box; it
        // is called again for the second QQ login.
        fun phone() = welcome().let { it.tap(R.id.btnOtherLogin); open(PhoneNumLoginActivity::class.java) }.apply { tap(R.id.cbProtocol) }
        var screen = phone()
        screen.tap(R.id.ivQQLogin)
        assertEquals("未安装QQ", toast())
        install("com.tencent.mobileqq")

        // No phone on the new account, a pre-fetched number: the one-key bind screen.
        screen.tap(R.id.ivQQLogin)
        val bind = open(OneLoginBindActivity::class.java)
        assertEquals("qq", request("api/umeng/callback.ashx").params["appname"])
        // The SIM's number is offered for one-key binding.
        assertEquals("「 138****8000 」", bind.text(R.id.tvOneLoginNumber))
        val passport = UserInfoUtil.userCookie()
        bind.tap(R.id.btnOneLogin)
        var reply = loginReply { popup(R.id.tvSure).tap() }
        val flashbind = request("api/method/flashbind")
        assertTrue(flashbind.params["token"]!!.isNotEmpty() && flashbind.params["data"]!!.isNotEmpty())
        // flashbind sends a single cookie header that starts with the passport.
        assertTrue(flashbind.headers["cookie"]!!.single().startsWith("$passport;"))
        assertEquals("onekey_bind", reply.getString("loginMethod"))
        assertEquals(UserInfoUtil.userCookie(), reply.getString("cookie"))
        assertTrue(screen.isFinishing && bind.isFinishing)

        screen = phone()
        // The account now has a phone, so the second QQ login replies at once.
        reply = loginReply { screen.tap(R.id.ivQQLogin) }
        assertEquals("qq", reply.getString("loginType"))
        assertEquals(UserInfoUtil.userCookie(), reply.getString("token"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun bannedAccountGetsTheServiceDeskTip() {
        install("com.tencent.mm")
        val welcome = welcome()
        welcome.tap(R.id.cbProtocol)
        welcome.tap(R.id.ivWechatLogin)
        started(LoginBindActivity::class.java)
        // Banning after the first login makes the next WeChat login meet a banned account.
        Game.server.ban(UserInfoUtil.userCookie())

        welcome.tap(R.id.ivWechatLogin)
        // A banned login queries qykefu/userinfo and then shows a two-button popup.
        request("qykefu/userinfo")
        assertTrue(Game.await { shadowOf(app).latestPopupWindow?.isShowing == true })
        assertEquals("该账号已被封禁，如有疑问请联系客服", (popup(R.id.tvContent) as TextView).text.toString())
        // The left button only dismisses the popup.
        popup(R.id.tvLeftBtn).tap()
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)

        welcome.tap(R.id.ivWechatLogin)
        assertTrue(Game.await { shadowOf(app).latestPopupWindow?.isShowing == true })
        // The right button opens the service page in WebActivity with popType 1.
        popup(R.id.tvRightBtn).tap()
        started(WebActivity::class.java).run {
            assertEquals("https://support.example/events/qiyuservice", getStringExtra("webUrl"))
            assertEquals(1, getIntExtra("popType", 0))
        }
        // A banned account never gets a login reply.
        assertTrue(Game.replies.none { it.optInt("backType") == 1 })
    }
}
