/*
 * Checks, under Robolectric, that starting the SDK answers command 0 with a backType of 0, and
 * that curActivity() returns the activity resumed last: first a plain game activity, then the
 * login screen, then the game again after it pauses and resumes.
 */
package com.weldabex.gamesdk

import android.app.Activity
import com.weldabex.gamesdk.ui.login.WelcomeLoginActivity
import com.weldabex.gamesdk.utils.curActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun applicationStartsTheSdkAndCurActivityFollowsTheResumedScreen() {
        Game.start()
        assertEquals(0, Game.reply(0).optInt("backType"))
        val game = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(game.get(), curActivity())
        val login = Robolectric.buildActivity(WelcomeLoginActivity::class.java).setup().get()
        assertSame(login, curActivity())
        game.pause().resume()
        assertSame(game.get(), curActivity())
    }
}
