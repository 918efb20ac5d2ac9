/*
 * Walks the whole account recovery path as a player would. Two accounts are each signed in on a
 * device of their own and real-named with the same name and ID number. On a third device, the
 * player goes from the welcome screen through the help and ID card screens and picks one of the
 * found accounts. The player then binds a new phone to it with an SMS code. Each step checks the
 * request the server received; the end checks the login reply, that every screen closed, and that
 * the token reaches the chosen account.
 */
package com.weldabex.gamesdk

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.common.net.imp.NetCookieJarImpl
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.ui.login.FindAccountBindingNewPhoneActivity
import com.weldabex.gamesdk.ui.login.FindAccountHelpActivity
import com.weldabex.gamesdk.ui.login.FindAccountIdCardActivity
import com.weldabex.gamesdk.ui.login.FindMultipleUserActivity
import com.weldabex.gamesdk.ui.login.FindUsersAdapter
import com.weldabex.gamesdk.ui.login.PhoneNumLoginActivity
import com.weldabex.gamesdk.ui.login.WelcomeLoginActivity
import com.weldabex.gamesdk.utils.UserInfoUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindAccountTest {
    @Before
    fun setUp() {
        // Cookies are cleared so no session from an earlier test carries into this one.
        NetCookieJarImpl.clearCookies()
        Game.start()
        simCard()
    }

    private fun welcome() = Game.send(1).let { open(WelcomeLoginActivity::class.java) }.apply { tap(R.id.cbProtocol) }

    /** An account signed in by one key on a phone of its own, real-named as the player. */
    private fun account() {
        newDevice()
        welcome().let { loginReply { it.tap(R.id.btnOneLogin) } }
        // Real-names the account just signed in, using the name and ID number that the recovery
        // search uses later.
        val named = runBlocking { NetApiService.create().goUserVerify("张三", "110101199003070011") }
        assertTrue((named as HttpResult.Success).response.isOk())
    }

    @Test
    fun findAccountByIdCardChooseAnyOfItsAccountsAndBindANewPhone() {
        repeat(2) { account() }
        newDevice()
        // An installed app that answers the alipays scheme link is registered for the face
        // verification step.
        install("com.eg.android.AlipayGphone")
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Launcher" } })

        val welcome = welcome()
        welcome.tap(R.id.btnOtherLogin)
        val phone = open(PhoneNumLoginActivity::class.java)
        phone.tap(R.id.tvToolbarRight) // 遇到问题
        val help = open(FindAccountHelpActivity::class.java)
        help.tap(R.id.btnNext)
        val idCard = open(FindAccountIdCardActivity::class.java)
        idCard.type(R.id.etUserRealName, "张三")
        // With only the name filled in, Next stays disabled.
        assertFalse(idCard.findViewById<View>(R.id.btnNext).isEnabled)
        idCard.type(R.id.etUserIdCardNum, "110101199003070011")
        idCard.tap(R.id.btnNext)
        request("Alipay/accountRetrieval").params.run {
            assertEquals("张三", get("cert_name"))
            assertEquals("110101199003070011", get("cert_no"))
            assertEquals("FACE_ALIPAY_SDK", get("biz_code"))
        }

        val users = open(FindMultipleUserActivity::class.java)
        val list = users.findViewById<RecyclerView>(R.id.rvUsers)
        val adapter = list.adapter as FindUsersAdapter
        // Both accounts made under this ID number are offered.
        assertEquals(2, adapter.itemCount)
        // The second row is chosen, so the callback has to carry that row's uid and not the first
        // row's.
        list.getChildAt(1).tap()
        users.tap(R.id.btnNext)
        val uid = request("Alipay/accountRetrievalCallback").params["uid"]
        assertEquals(adapter.getItem(1)!!.uid, uid)
        assertNotEquals(adapter.getItem(0)!!.uid, uid)

        val bind = open(FindAccountBindingNewPhoneActivity::class.java)
        bind.type(R.id.etPhoneNumber, "137 0013 7000")
        bind.tap(R.id.tvGetSmsCode)
        request("Auth/requestCode")
        // The code is the last one the test server sent by SMS.
        bind.type(R.id.etSmsCode, Game.server.lastSmsCode()!!)
        val reply = loginReply { bind.tap(R.id.btnNext) }
        assertTrue(request("api/method/resetmobile").params["data"]!!.isNotEmpty())
        assertEquals(0, reply.getInt("code"))
        assertEquals("find_account_bind", reply.getString("type"))
        assertEquals(UserInfoUtil.userCookie(), reply.getString("token"))
        // Completing the bind finishes all six screens on the path.
        assertTrue(listOf(welcome, phone, help, idCard, users, bind).all { it.isFinishing })

        // The new phone is signed in to the account the player chose.
        val found = runBlocking { LoginRepository.errorAccountHandle(reply.getString("token").substringAfter("=")) }
        assertEquals(uid, (found as HttpResult.Success).response.data.uid)
    }
}
