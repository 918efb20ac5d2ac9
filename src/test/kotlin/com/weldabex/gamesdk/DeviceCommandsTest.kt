/*
 * Sends device commands as the game would while a plain Robolectric activity is resumed. It then
 * checks the replies the game receives and the platform state each command changes: permissions,
 * bar colours, orientation, vibration, the display cutout, device identifiers, local data and the
 * photo album. The ask helper clears the inbox, sends a command and returns the data of the latest
 * reply whose backType equals the command type.
 */
package com.weldabex.gamesdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.DisplayCutout
import android.view.InsetsState
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import com.gyf.immersionbar.ImmersionBar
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
import org.robolectric.shadows.ShadowBuild
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import javax.imageio.ImageIO

/** Commands 9, 10, 12, 13, 15, 16, 18, 19, 21 and 22, sent by the game while its own screen is resumed. */
@RunWith(RobolectricTestRunner::class)
class DeviceCommandsTest {
    private lateinit var game: Activity

    @Before
    fun setUp() {
        Game.start()
        // The platform answers Settings.System's "android_id" from Settings.Secure; Robolectric keeps them apart.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun ask(type: Int, data: String): JSONObject {
        // Clearing first ensures the reply read back belongs to this command, since Game.reply
        // takes the latest one of that type.
        Game.replies.clear()
        Game.send(type, data)
        return Game.reply(type).getJSONObject("data")
    }

    /** The player answers the platform's permission dialog that the request opened. */
    private fun answerPermissions(grant: Boolean) {
        // The SDK's permission request shows up as an activity started for result, whose intent
        // lists the permission names.
        val asked = shadowOf(game).nextStartedActivityForResult
        val names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        val app = shadowOf(game.application)
        // The application's permission state is set first so later checks see the answer; the
        // result then carries one grant or deny code per name.
        if (grant) app.grantPermissions(*names) else app.denyPermissions(*names)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { answer }))
        Game.idle()
    }

    @Test
    fun permissionRequestAsksThePlayerAndRepliesGranted() {
        Game.replies.clear()
        Game.send(9, """{"tag":4,"state":2}""")
        answerPermissions(grant = true)
        val data = Game.reply(9).getJSONObject("data")
        assertEquals(listOf(4, 2, 1), listOf(data.getInt("tag"), data.getInt("state"), data.getInt("result")))
    }

    @Test
    fun permissionStatesCheckDenyOpenSettingsAndTag6GivesNavigationBarHeight() {
        // State 1 only checks the permission: with nothing granted the result is 0.
        assertEquals(0, ask(9, """{"tag":4,"state":1}""").getInt("result"))
        Game.replies.clear()
        Game.send(9, """{"tag":4,"state":2}""")
        answerPermissions(grant = false)
        assertEquals(0, Game.reply(9).getJSONObject("data").getInt("result"))
        // Granting CAMERA directly turns the same tag 4 check to 1.
        shadowOf(game.application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(1, ask(9, """{"tag":4,"state":1}""").getInt("result"))

        Game.replies.clear()
        Game.send(9, """{"tag":3,"state":3}""")
        val settings = shadowOf(game).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${game.packageName}", settings.dataString)
        // State 3 opens the app's details page in Settings and sends no reply.
        assertTrue(Game.replies.isEmpty())

        val display = game.windowManager.defaultDisplay
        // The display's real height is set 96 pixels above its usable height before tag 6 asks for
        // the navigation bar height.
        shadowOf(display).setRealHeight(display.height + 96)
        val bar = ask(9, """{"tag":6}""")
        assertTrue(bar.getInt("type") > 0)
        assertEquals(ImmersionBar.getNavigationBarHeight(game), bar.getInt("type"))
        // Tag 6 returns the height in type and leaves state and result at -1.
        assertEquals(listOf(6, -1, -1), listOf(bar.getInt("tag"), bar.getInt("state"), bar.getInt("result")))
    }

    @Test
    fun statusBarTextColourFollowsTheGame() {
        val bars = game.window.insetsController!!
        Game.send(10, """{"statusBarTextColor":1}""")
        // Value 1 turns on APPEARANCE_LIGHT_STATUS_BARS and sets a white navigation bar; value 0
        // turns the flag off.
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, bars.systemBarsAppearance and APPEARANCE_LIGHT_STATUS_BARS)
        assertEquals(Color.WHITE, game.window.navigationBarColor)
        Game.send(10, """{"statusBarTextColor":0}""")
        assertEquals(0, bars.systemBarsAppearance and APPEARANCE_LIGHT_STATUS_BARS)
        Game.send(10, """{"statusBarTextColor":1}""")
        Game.send(10, """{"statusBarTextColor":2}""")
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, bars.systemBarsAppearance and APPEARANCE_LIGHT_STATUS_BARS)
    }

    @Test
    fun orientationFollowsTheGame() {
        Game.send(13, """{"screenType":1}""")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.requestedOrientation)
        Game.send(13, """{"screenType":0}""")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.requestedOrientation)
    }

    @Test
    fun vibratesForTheAskedDurationOnly() {
        val vibrator = shadowOf(game.getSystemService(Vibrator::class.java))
        // A zero duration starts no vibration; 300 vibrates for exactly 300 ms.
        Game.send(16, """{"duration":0}""")
        assertFalse(vibrator.isVibrating)
        Game.send(16, """{"duration":300}""")
        assertTrue(vibrator.isVibrating)
        assertEquals(300L, vibrator.milliseconds)
    }

    @Test
    fun notchStateFollowsTheWindowsCutout() {
        assertEquals(0, ask(12, "{}").getInt("state"))
        val controller = game.window.decorView.viewRootImpl.insetsController
        // A copy of the current insets state gets an 80-pixel top cutout spanning x 400 to 680. It
        // is pushed to the controller so the window sees it.
        val state = InsetsState(controller.state, true)
        state.setDisplayCutout(DisplayCutout(Insets.of(0, 80, 0, 0), null, Rect(400, 0, 680, 80), null, null))
        controller.onStateChanged(state)
        Game.idle()
        assertEquals(1, ask(12, "{}").getInt("state"))
    }

    @Test
    fun modelAndDeviceIdDescribeTheDevice() {
        ShadowBuild.setModel("PGT-AN10")
        assertEquals("PGT-AN10", ask(15, "{}").getString("backValue"))

        val device = ask(18, "{}")
        // The device id is the MD5 hex of the android id, and command 18 also returns it as
        // filePath.
        val id = md5("a1b2c3d4e5f60718")
        assertEquals(listOf(id, id, "PGT-AN10", Build.VERSION.RELEASE),
            listOf("filePath", "deviceId", "systemModel", "systemVersion").map { device.getString(it) })
        // A second ask returns the same id.
        assertEquals(id, ask(18, "{}").getString("deviceId"))
    }

    @Test
    fun deviceIdPrefersARealOaid() {
        val oaid = game.getSharedPreferences("umeng_sp_oaid", Context.MODE_PRIVATE)
        // With the oaid stored as all zeros, the id is still the MD5 of the android id.
        oaid.edit().putString("key_umeng_sp_oaid", "00000000-0000-0000-0000-000000000000").commit()
        assertEquals(md5("a1b2c3d4e5f60718"), ask(18, "{}").getString("deviceId"))
        // The config store is cleared between the asks. After that, a real oaid comes back as it
        // is, without hashing.
        game.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit()
        oaid.edit().putString("key_umeng_sp_oaid", "7f3c1d2e-aaaa-bbbb-cccc-0123456789ab").commit()
        assertEquals("7f3c1d2e-aaaa-bbbb-cccc-0123456789ab", ask(18, "{}").getString("deviceId"))
    }

    @Test
    fun hardwareInfoAnswersEachType() {
        // Two SIM slots with their own IMEIs, a stored oaid and a channel in the app's metadata
        // give types 1, 4 and 6 something to report.
        shadowOf(game.getSystemService(TelephonyManager::class.java)).apply {
            setImei(0, "860000000000011")
            setImei(1, "860000000000029")
        }
        game.getSharedPreferences("umeng_sp_oaid", Context.MODE_PRIVATE).edit()
            .putString("key_umeng_sp_oaid", "oaid-42").commit()
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("UMENG_CHANNEL", "huawei") }
        val info = (1..9).associateWith { ask(22, """{"type":$it}""") }
        info.forEach { (type, data) -> assertEquals(type, data.getInt("backType")) }
        // Type 1 joins both slots' IMEIs with a comma, type 2 is the raw android id, and type 5 is
        // the name-based UUID of its bytes.
        assertEquals("860000000000011,860000000000029", info[1]!!.getString("backValue"))
        assertEquals("a1b2c3d4e5f60718", info[2]!!.getString("backValue"))
        assertEquals("", info[3]!!.getString("backValue"))
        assertEquals("oaid-42", info[4]!!.getString("backValue"))
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".toByteArray()).toString(), info[5]!!.getString("backValue"))
        assertEquals("huawei", info[6]!!.getString("backValue"))
        // Type 7 contains a colon, type 8 is non-empty and repeats on a second ask, and types 3
        // and 9 are empty.
        assertTrue(info[7]!!.getString("backValue").contains(":"))
        assertEquals(info[8]!!.getString("backValue"), ask(22, """{"type":8}""").getString("backValue"))
        assertTrue(info[8]!!.getString("backValue").isNotEmpty())
        assertEquals("", info[9]!!.getString("backValue"))
        // Of the nine types, only type 4 sets isBack to true.
        assertEquals((1..9).map { it == 4 }, (1..9).map { info[it]!!.getBoolean("isBack") })
    }

    @Test
    fun clearLocalDataEmptiesTheDataStoreOnly() {
        val data = game.getSharedPreferences("data", Context.MODE_PRIVATE)
        // Both stores are written with commit, so the values are in place before command 19 runs.
        // Afterwards only the data store is emptied and no reply comes.
        data.edit().putString("draft", "hello").commit()
        val config = game.getSharedPreferences("config", Context.MODE_PRIVATE)
        config.edit().putString("cookie", "Brarofen_Passport=abc").commit()
        Game.replies.clear()
        Game.send(19)
        assertTrue(data.all.isEmpty())
        assertEquals("Brarofen_Passport=abc", config.getString("cookie", null))
        assertTrue(Game.replies.isEmpty())
    }

    @Test
    fun saveImageToAlbumCopiesAnImageAndRefusesOtherFiles() {
        val png = File(game.cacheDir, "shot.png")
        // A real 4 by 3 PNG is written with ImageIO on the JVM to act as the picture to save.
        ImageIO.write(java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png)
        val album = ByteArrayOutputStream()
        // The album entry is expected at row 1 under the external images Uri, so the copied bytes
        // land in this stream.
        shadowOf(game.contentResolver).registerOutputStream(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), album)
        val saved = ask(21, JSONObject().put("LocalPath", png.path).toString())
        assertEquals(listOf(0, "保存成功"), listOf(saved.getInt("code"), saved.getString("description")))
        val insert = shadowOf(game.contentResolver).insertStatements.single()
        assertEquals("shot.png", insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals(png.readBytes().toList(), album.toByteArray().toList())

        // A text file with a .png name is refused, so the check looks at the content, not the file
        // name.
        val text = File(game.cacheDir, "note.png").apply { writeText("not an image") }
        val refused = ask(21, JSONObject().put("LocalPath", text.path).toString())
        assertEquals(listOf(-1, "保存失败"), listOf(refused.getInt("code"), refused.getString("description")))
    }

    /**
     * Lower-case hex MD5 of the string's bytes, the form the SDK's device id takes in these tests.
     */
    private fun md5(s: String) =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
