/*
 * Holds the helpers the other tests in this package share, and tests youth mode. It covers the
 * daily verification pop, which screen each youngSwitch value starts, and turning youth mode on
 * and off with a password the server checks. The helpers sign in, run the main looper, find views
 * across every window including popups, take started intents and toasts, and count server requests
 * from the point that startGame() marks. startGame() must run before requests(), since its mark is
 * what keeps earlier tests' requests on the shared server out of the counts.
 */
package com.weldabex.gamesdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.ui.pop.YoungDayVerifyPopActivity
import com.weldabex.gamesdk.ui.verify.VerifyActivity
import com.weldabex.gamesdk.ui.young.YoungActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Signs in through the server with an SMS code, as the phone login does; the SDK keeps the cookie it is given. */
internal fun signIn() = runBlocking {
    LoginRepository.getSmsCode("13800138000", 1, "android")
    // The code the server last issued is read back from it, so the login uses exactly the code
    // just requested.
    LoginRepository.smsLogin("13800138000", Game.server.lastSmsCode()!!)
}

/** Lets posted work and short animations finish. */
internal fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** The view [id] where it is shown in any window (screens and popups), the newest window first. */
internal fun shown(id: Int): View? = WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOfOrNull { it.walk(id, true) }

/** A popup's window does not answer findViewById for its content, so the tree is walked. */
private fun View.walk(id: Int, shownOnly: Boolean): View? = if (this.id == id && (isShown || !shownOnly)) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).walk(id, shownOnly) } }

/**
 * Unlike shown, this also matches hidden views, and it throws if id is not under this view.
 */
internal fun View.at(id: Int): View = walk(id, false)!!

internal fun View.text(id: Int) = (at(id) as TextView).text.toString()

/**
 * setText fires the field's text watchers, which is how the password popups below react to each
 * entry.
 */
internal fun View.type(id: Int, text: String) = (at(id) as EditText).setText(text)

/**
 * Takes the next started intent off the application shadow's list, so each intent is returned
 * once, in start order.
 */
internal fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Requests count from here on: the server outlives a test. */
private var mark = 0

/** Starts the game with its own screen in front, as the SDK finds it. */
internal fun startGame(): Activity {
    Game.start()
    // Taken after start, so that the requests start itself makes are not counted either.
    mark = Game.server.requests.size
    // This plain Activity becomes the resumed screen that curActivity() reports, as StartTest
    // checks.
    return Robolectric.buildActivity(Activity::class.java).setup().get()
}

/**
 * Stored paths carry a leading slash: requests("Card/set") keeps entries whose path is /Card/set
 * that came after the mark.
 */
internal fun requests(path: String) = Game.server.requests.drop(mark).filter { it.path == "/$path" }

/** The SDK's toasts carry their own text view. */
internal fun lastToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

internal fun toasted(text: String) = Game.await { lastToast() == text }

internal fun pressBack(activity: Activity) {
    // Both down and up are sent, because an activity acts on the back key when it is released.
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
}

@RunWith(RobolectricTestRunner::class)
class YouthTest {
    @Before
    fun start() {
        startGame()
    }

    @Test
    fun forcedDayPopStaysUntilVerifiedOnItsVerifyScreen() {
        signIn()
        // force 1 makes the pop unclosable: it shows neither ivClose nor vClose, and back leaves
        // it up.
        Game.send(5, """{"youngSwitch":2,"havePassword":1,"force":1}""")
        settle()
        val pop = shown(R.id.tvJoinYoung)!!.rootView
        assertNull(shown(R.id.ivClose))
        assertNull(shown(R.id.vClose))
        pop.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        pop.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle()
        assertNotNull(shown(R.id.tvJoinYoung))

        // Joining starts YoungActivity, passing youngSwitch and havePassword on from the command.
        pop.at(R.id.tvJoinYoung).performClick()
        val young = nextStarted()
        assertEquals(YoungActivity::class.java.name, young.component?.className)
        assertEquals(2, young.getIntExtra("youngSwitch", -1))
        assertEquals(1, young.getIntExtra("havePassword", -1))

        // Verifying starts the pop's activity form, with no close icon and with commit disabled at
        // first.
        pop.at(R.id.btnYoungVerify).performClick()
        val verify = nextStarted()
        assertEquals(YoungDayVerifyPopActivity::class.java.name, verify.component?.className)
        val screen = Robolectric.buildActivity(YoungDayVerifyPopActivity::class.java, verify).setup().get()
        val root = screen.window.decorView
        assertFalse(root.at(R.id.ivClose).isShown)
        assertFalse(root.at(R.id.btnVerifyCommit).isEnabled)
        root.type(R.id.etUserRealName, "张三")
        root.type(R.id.etUserIdCardNum, "110101199003077777")
        root.at(R.id.cbProtocol).performClick()
        root.at(R.id.btnVerifyCommit).performClick()

        assertTrue(toasted("实名认证成功！"))
        val sent = requests("Card/set").single().params
        assertEquals("张三", sent["name"])
        assertEquals("110101199003077777", sent["idcard"])
        // A successful Card/set finishes the verify screen, and after a settle the day pop is gone
        // too.
        assertTrue(screen.isFinishing)
        settle()
        assertNull(shown(R.id.tvJoinYoung))
    }

    @Test
    fun youngSwitchPicksItsScreenAndAnUnforcedDayPopCloses() {
        // youngSwitch 3 starts the pop's activity form with force passed on, 4 starts
        // VerifyActivity and 1 starts YoungActivity. 2 shows the pop in place, and without force
        // its vClose closes it.
        Game.send(5, """{"youngSwitch":3,"force":1}""")
        nextStarted().let {
            assertEquals(YoungDayVerifyPopActivity::class.java.name, it.component?.className)
            assertEquals(1, it.getIntExtra("force", -1))
        }
        Game.send(5, """{"youngSwitch":4}""")
        assertEquals(VerifyActivity::class.java.name, nextStarted().component?.className)
        Game.send(5, """{"youngSwitch":1,"havePassword":1}""")
        nextStarted().let {
            assertEquals(YoungActivity::class.java.name, it.component?.className)
            assertEquals(1, it.getIntExtra("youngSwitch", -1))
            assertEquals(1, it.getIntExtra("havePassword", -1))
        }

        Game.send(5, """{"youngSwitch":2,"force":0}""")
        settle()
        shown(R.id.vClose)!!.performClick()
        settle()
        assertNull(shown(R.id.tvJoinYoung))
    }

    @Test
    fun youthModeOnAsksThePasswordTwiceAndOffOnceWhichTheServerChecks() {
        signIn()
        // youngSwitch 0 with havePassword 0 opens YoungActivity in its off state, where turning on
        // means setting a password.
        Game.send(5, """{"youngSwitch":0,"havePassword":0}""")
        val young = Robolectric.buildActivity(YoungActivity::class.java, nextStarted()).setup().get()
        val screen = young.window.decorView
        assertEquals("青少年模式未开启", screen.text(R.id.tvYoung))
        assertEquals("开启青少年模式", screen.text(R.id.btnYoungSwitch))

        screen.at(R.id.btnYoungSwitch).performClick()
        settle()
        val pwd = shown(R.id.etYoungPwd) as EditText
        assertEquals("设置密码", pwd.rootView.text(R.id.tvTitle))
        // The first entry only moves the popup to its confirm step; the matching second entry
        // sends User/setYouth with open 1.
        pwd.setText("1234")
        assertEquals("确认密码", pwd.rootView.text(R.id.tvTitle))
        assertTrue(requests("User/setYouth").isEmpty())
        pwd.setText("1234")
        assertTrue(toasted("密码设置成功，青少年模式已开启"))
        requests("User/setYouth").single().params.let {
            assertEquals("1", it["open"])
            assertEquals("1234", it["pwd"])
        }
        settle()
        assertNull(shown(R.id.etYoungPwd))
        assertEquals("青少年模式已开启", screen.text(R.id.tvYoung))
        assertEquals("关闭青少年模式", screen.text(R.id.btnYoungSwitch))
        // While youth mode is on, the back arrow is hidden and the back key does not finish the
        // screen; both come back once it is off.
        assertEquals(View.GONE, screen.at(R.id.ivBack).visibility)
        pressBack(young)
        assertFalse(young.isFinishing)

        screen.at(R.id.btnYoungSwitch).performClick()
        settle()
        val off = shown(R.id.etYoungPwd) as EditText
        assertEquals("关闭青少年模式，需要输入密码", off.rootView.text(R.id.tvIntro))
        // Turning off asks once. A wrong password still reaches the server, which refuses it, and
        // the mode stays on.
        off.setText("4321")
        assertTrue(toasted("密码错误"))
        assertEquals("青少年模式已开启", screen.text(R.id.tvYoung))
        off.setText("1234")
        assertTrue(toasted("青少年模式已关闭"))
        // drop(1) skips the request that turned the mode on.
        assertEquals(listOf("0" to "4321", "0" to "1234"), requests("User/setYouth").drop(1).map { it.params["open"] to it.params["pwd"] })
        assertEquals("青少年模式未开启", screen.text(R.id.tvYoung))
        assertEquals("开启青少年模式", screen.text(R.id.btnYoungSwitch))
        assertEquals(View.VISIBLE, screen.at(R.id.ivBack).visibility)
        pressBack(young)
        assertTrue(young.isFinishing)
    }

    @Test
    fun aMismatchedConfirmationIsClearedAndAnExistingPasswordIsAskedOnce() {
        signIn()
        Game.send(5, """{"youngSwitch":0,"havePassword":0}""")
        val young = Robolectric.buildActivity(YoungActivity::class.java, nextStarted()).setup().get()
        young.window.decorView.at(R.id.btnYoungSwitch).performClick()
        settle()
        val pwd = shown(R.id.etYoungPwd) as EditText
        pwd.setText("1234")
        // A mismatch sends nothing, clears the field and stays on the confirm step, so the next
        // entry is compared with the first one again.
        pwd.setText("5678")
        assertEquals("确认密码输入错误，请重新输入", lastToast())
        assertEquals("", pwd.text.toString())
        assertEquals("确认密码", pwd.rootView.text(R.id.tvTitle))
        pwd.setText("1234")
        assertTrue(toasted("密码设置成功，青少年模式已开启"))
        young.finish()

        // The game says youth mode is off but a password exists: one entry turns it on.
        Game.send(5, """{"youngSwitch":0,"havePassword":1}""")
        // With havePassword 1 a new screen asks once, in a verify step, and sends open 1 with that
        // password.
        val again = Robolectric.buildActivity(YoungActivity::class.java, nextStarted()).setup().get()
        again.window.decorView.at(R.id.btnYoungSwitch).performClick()
        settle()
        val once = shown(R.id.etYoungPwd) as EditText
        assertEquals("验证密码", once.rootView.text(R.id.tvTitle))
        assertEquals("开启青少年模式，需要输入密码", once.rootView.text(R.id.tvIntro))
        once.setText("1234")
        assertTrue(toasted("青少年模式已开启"))
        // The last two are the setting made on the first screen and the single entry made on the
        // second.
        assertEquals(listOf("1" to "1234", "1" to "1234"), requests("User/setYouth").takeLast(2).map { it.params["open"] to it.params["pwd"] })
        assertEquals("青少年模式已开启", again.window.decorView.text(R.id.tvYoung))
    }
}
