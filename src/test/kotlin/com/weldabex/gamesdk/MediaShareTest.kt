/*
 * Covers command 6 for picking or shooting photos, 7 for sharing and 8 for gift animations, each
 * checked through the reply with the same backType. Photo flows run up to PictureSelector's result
 * listener. The test calls that listener with a LocalMedia built from a real cache file, so the
 * reply's path, size and MD5 can be compared with the file. Sharing needs the target package
 * installed. Gift playback needs a unity_top_container view on a screen, which gameScreen builds,
 * and the animation's view is gone from it afterwards. setUp moves PictureSelector's repeat-call
 * guard back before each test, so the first open isn't dropped.
 */
package com.weldabex.gamesdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.weldabex.gamesdk.ui.TransparentActivity
import com.weldabex.gamesdk.utils.picselector.CompressEngine
import com.weldabex.gamesdk.utils.picselector.CropEngine
import com.weldabex.gamesdk.utils.picselector.GlideEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class MediaShareTest {
    private lateinit var game: Activity

    @Before
    fun setUp() {
        Game.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // PictureSelector drops a call within 600 ms (SystemClock) of its last one. Robolectric restarts the
        // clock at 100 ms for each test, so set the guard as a device that has been on a while holds it.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -600)
    }

    /**
     * The default content is 3000 bytes of a fixed pattern, so the file's size and MD5 are known
     * and nonzero.
     */
    private fun file(name: String, bytes: ByteArray = ByteArray(3000) { (it * 7).toByte() }) =
        File(game.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * Lowercase hex MD5, compared with the reply's md5.
     */
    private fun md5(f: File) = MessageDigest.getInstance("MD5").digest(f.readBytes()).joinToString("") { "%02x".format(it) }

    /** A photo as PictureSelector hands it to its result listener. */
    private fun media(f: File) = LocalMedia().apply {
        // The reply is expected to echo width 40 and give fileExtension jpg, matching both the
        // .jpg name and the image/jpeg type.
        realPath = f.absolutePath; path = f.absolutePath; mimeType = "image/jpeg"; size = f.length(); width = 40; height = 30
    }

    private fun assertMediaReply(f: File) {
        // Checks the first media entry of reply 6, where a photo has mediaType 0.
        val data = Game.reply(6).getJSONObject("data")
        assertEquals(0, data.getInt("code"))
        val media = data.getJSONArray("mediaDataArr").getJSONObject(0)
        assertEquals(0, media.getInt("mediaType"))
        assertEquals(f.absolutePath, media.getString("path"))
        assertEquals("jpg", media.getString("fileExtension"))
        assertEquals(f.length(), media.getLong("fileSize"))
        assertEquals(md5(f), media.getString("md5"))
        assertEquals(40, media.getInt("width"))
    }

    @Test
    fun albumOpensTheGalleryWithTheSdkEnginesAndRepliesTheChosenMedia() {
        // typeid 1 opens the album; isAllowImage, allowCrop and imageCount show up in the selector
        // config checked below.
        Game.send(6, """{"typeid":1,"isAllowImage":true,"allowCrop":true,"imageCount":3}""")
        val opened = shadowOf(game).nextStartedActivity
        assertEquals(PictureSelectorSupporterActivity::class.java.name, opened.component!!.className)
        // The config is a process-wide singleton, read after the send to see what the SDK set.
        val config = SelectorProviders.getInstance().selectorConfig
        assertSame(GlideEngine, config.imageEngine)
        assertTrue(config.compressFileEngine is CompressEngine)
        assertTrue(config.cropFileEngine is CropEngine)
        assertEquals(SelectMimeType.ofImage(), config.chooseMode)
        assertEquals(3, config.maxSelectNum)
        // Building the gallery from the started intent shows that it loads its picker fragment.
        val gallery = Robolectric.buildActivity(PictureSelectorSupporterActivity::class.java, opened).setup().get()
        assertNotNull(gallery.supportFragmentManager.findFragmentByTag("PictureSelectorFragment"))

        val photo = file("chosen.jpg")
        // The SDK's result listener is called with the chosen media, as PictureSelector calls it
        // after a choice.
        config.onResultCallListener.onResult(arrayListOf(media(photo)))
        assertMediaReply(photo)
    }

    @Test
    fun cameraTakesAPhotoInTransparentActivityAndRepliesIt() {
        // Both the camera permission and a resolvable capture activity are set, so the camera path
        // goes ahead.
        shadowOf(game.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(game.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.camera"; name = "Camera" } })
        // typeid 2 takes the camera route through TransparentActivity, with the Action extra
        // openCarme.
        Game.send(6, """{"typeid":2}""")
        val opened = shadowOf(game.application).nextStartedActivity
        assertEquals("openCarme", opened.getStringExtra("Action"))
        val screen = Robolectric.buildActivity(TransparentActivity::class.java, opened).setup().get()
        Game.idle()
        // The screen starts the capture for a result, passing an output Uri.
        val camera = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java))

        // The camera's file is found through MediaStore, which Robolectric doesn't hold: hand the photo
        // to the listener the screen registered, as PictureSelector does once it has the file.
        val photo = file("taken.jpg")
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media(photo)))
        assertMediaReply(photo)
        // The transparent screen finishes once the reply is sent.
        assertTrue(screen.isFinishing)
    }

    private fun share(type: Int): JSONObject {
        Game.replies.clear()
        // The share content is fixed; only type varies.
        Game.send(7, """{"type":$type,"title":"来玩","picUrl":"https://cdn.example/p.png","url":"https://game.example/","desc":"一起"}""")
        return Game.reply(7).getJSONObject("data")
    }

    @Test
    fun shareWithTheAppInstalledRepliesItsResult() {
        // With the WeChat package installed, type 1 replies 0.
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val reply = share(1)
        assertEquals(0, reply.getInt("code"))
        assertEquals("分享成功", reply.getString("description"))
    }

    @Test
    fun shareRefusesAnUnknownTypeAndAMissingApp() {
        // type 4 is no supported share method; type 3 is supported, but its app is absent here.
        val unknown = share(4)
        assertEquals(-1, unknown.getInt("code"))
        assertEquals("不支持该方式分享", unknown.getString("description"))
        val missing = share(3)
        assertEquals(-1, missing.getInt("code"))
        assertEquals("未安装该方式分享", missing.getString("description"))
    }

    /** The game's screen: Unity's player view with the SDK's top container over it. */
    private fun gameScreen(): FrameLayout {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK finds this container by id; without it, playing replies -1, as
        // giftAnimationFailuresAndClose shows.
        val container = FrameLayout(screen).apply { id = R.id.unity_top_container }
        screen.setContentView(FrameLayout(screen).apply { addView(container) })
        return container
    }

    private fun gift(data: String): JSONObject {
        Game.replies.clear()
        Game.send(8, data)
        return Game.reply(8).getJSONObject("data")
    }

    @Test
    fun giftAnimationPlaysInTheGameScreenAndEchoesTheRequest() {
        val container = gameScreen()
        val svga = file("gift.svga")
        // An absolute path is accepted here and the second call passes a file URI; pos, icon and
        // tag are echoed in the reply.
        val played = gift("""{"svgaPath":"${svga.absolutePath}","pos":"2","icon":"https://cdn.example/g.png","tag":5}""")
        assertEquals(0, played.getInt("code"))
        assertEquals("播放完成", played.getString("description"))
        assertEquals("2", played.getString("pos"))
        assertEquals("https://cdn.example/g.png", played.getString("icon"))
        assertEquals(5, played.getInt("tag"))
        // The animation's view is removed once it finishes.
        assertEquals(0, container.childCount)

        val video = file("gift.mp4")
        val videoPlayed = gift("""{"svgaPath":"${svga.toURI()}","videoAppUrl":"${video.absolutePath}","videoType":1,"tag":6}""")
        assertEquals(0, videoPlayed.getInt("code"))
        assertEquals(6, videoPlayed.getInt("tag"))
    }

    @Test
    fun giftAnimationFailuresAndClose() {
        val svga = file("gift.svga").toURI()
        // No game screen exists yet, so there is no container and the reply is -1.
        val noContainer = gift("""{"svgaPath":"$svga","tag":1}""")
        assertEquals(-1, noContainer.getInt("code"))
        assertEquals("播放异常", noContainer.getString("description"))

        val container = gameScreen()
        // A missing svga file also gives -1.
        assertEquals(-1, gift("""{"svgaPath":"${File(game.cacheDir, "none.svga").toURI()}"}""").getInt("code"))
        // With a video the player's answer is the reply, whatever the svga does.
        val badVideo = gift("""{"svgaPath":"$svga","videoAppUrl":"${File(game.cacheDir, "none.mp4").absolutePath}"}""")
        assertEquals(-1, badVideo.getInt("code"))
        assertEquals("播放失败", badVideo.getString("description"))

        // A view added by hand is removed by closeSvga, which sends no reply.
        container.addView(View(container.context))
        Game.replies.clear()
        Game.send(8, """{"closeSvga":true}""")
        assertEquals(0, container.childCount)
        assertTrue(Game.replies.isEmpty())
    }
}
