/*
 * Exercises command 17, which opens InputBoxCommentDialog as a tagged fragment over a
 * FragmentActivity. The dialog passes the player's input back as Unity messages with backType 17.
 * open() sends the request and then looks the dialog up by its tag, so the host must already be
 * set up. Text changes, the send button, the IME search action and the picture and emoji buttons
 * each post a message, and all but text changes close the box. A second command 17 with isClose
 * removes the box and sends no message. The last test maps keyboardType and inputMode onto the
 * EditText input type.
 */
package com.weldabex.gamesdk

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.weldabex.gamesdk.ui.view.keyboard.InputBoxCommentDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Command 17: the chat input box over the game's screen, and what the player's input sends the game. */
@RunWith(RobolectricTestRunner::class)
class InputBoxTest {
    private lateinit var game: FragmentActivity

    @Before
    fun setUp() {
        Game.start()
        game = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun open(request: String): InputBoxCommentDialog {
        Game.send(17, request)
        // The cast throws if command 17 left no dialog under this tag, so the test fails at the
        // open call.
        return game.supportFragmentManager.findFragmentByTag("inputBoxCommentDialog") as InputBoxCommentDialog
    }

    private val InputBoxCommentDialog.input get() = requireView().findViewById<EditText>(R.id.etInput)!!
    private fun InputBoxCommentDialog.click(id: Int) = requireView().findViewById<View>(id)!!.performClick().also { Game.idle() }
    /**
     * Open means the dialog window is showing and the fragment is still attached; if either is
     * false the box counts as closed.
     */
    private fun InputBoxCommentDialog.isOpen() = dialog?.isShowing == true && isAdded

    /** The last message the box handed the game, checked to be backType 17. */
    private fun lastMessage(): JSONObject {
        // Only the newest message is read, so earlier ones such as text-change updates don't
        // interfere.
        val message = JSONObject(Game.unityMessages.last())
        assertEquals(17, message.getInt("backType"))
        return message.getJSONObject("data")
    }

    @Test
    fun inputBoxOpensWithTheRequestsSettingsAndSendsWhatThePlayerTyped() {
        // maxLength 5 is why typing "hello world" gives back "hello", five chars; with
        // showRoomMenu the picture button is visible.
        val box = open("""{"tag":7,"placeHolder":"说点什么","sendText":"发出","maxLength":5,"inputLabel":"hi","needTextChanged":true,"showRoomMenu":true}""")
        assertTrue(box.isOpen())
        assertEquals("说点什么", box.input.hint.toString())
        assertEquals("hi", box.input.text.toString())
        assertEquals("发出", box.requireView().findViewById<TextView>(R.id.tvSend)!!.text.toString())
        assertEquals(View.VISIBLE, box.requireView().findViewById<View>(R.id.ivSelectPic)!!.visibility)
        // Opening the box sends nothing; only input does.
        assertTrue(Game.unityMessages.isEmpty())

        // With needTextChanged true, setting the text sends a message at once, carrying the
        // content already cut to five chars.
        box.input.setText("hello world")
        assertEquals(listOf(7, "hello"), lastMessage().let { listOf(it.getInt("tag"), it.getString("content")) })
        box.click(R.id.tvSend)
        // The send button reports the same text under targetText instead of content, then closes
        // the box.
        assertEquals(listOf(7, "hello"), lastMessage().let { listOf(it.getInt("tag"), it.getString("targetText")) })
        assertFalse(box.isOpen())
    }

    @Test
    fun searchPictureEmojiAndCloseEachReachTheGameOrDismiss() {
        var box = open("""{"tag":3,"imeOptions":"search"}""")
        assertEquals(View.GONE, box.requireView().findViewById<View>(R.id.ivSelectEmoji)!!.visibility)
        // Blank text sent with the button produces no message.
        box.input.setText("  ")
        box.click(R.id.tvSend)
        assertTrue(Game.unityMessages.isEmpty())
        // needTextChanged is absent here, so typing sends nothing until the search action.
        box.input.setText("wolf")
        assertTrue(Game.unityMessages.isEmpty())
        // imeOptions search makes the IME search action send cmd doSearch with the typed text.
        box.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Game.idle()
        assertEquals(listOf("doSearch", "wolf"), lastMessage().let { listOf(it.getString("cmd"), it.getString("targetText")) })
        assertFalse(box.isOpen())

        // The picture button maps to mediaType 1 and the emoji button to 2; each needs a fresh box
        // because the tap closes it.
        for ((button, mediaType) in listOf(R.id.ivSelectPic to 1, R.id.ivSelectEmoji to 2)) {
            box = open("""{"tag":4,"showRoomMenu":true}""")
            box.click(button)
            assertEquals(listOf(4, mediaType), lastMessage().let { listOf(it.getInt("tag"), it.getInt("mediaType")) })
            assertFalse(box.isOpen())
        }

        box = open("""{"tag":5}""")
        val sent = Game.unityMessages.size
        // isClose removes the fragment as well as hiding it; the count taken before shows that no
        // message was added.
        Game.send(17, """{"isClose":true}""")
        assertFalse(box.isOpen())
        assertNull(game.supportFragmentManager.findFragmentByTag("inputBoxCommentDialog"))
        assertEquals(sent, Game.unityMessages.size)
    }

    @Test
    fun keyboardTypesAndMultiLineSetTheInputType() {
        val expected = mapOf(
            1 to InputType.TYPE_CLASS_NUMBER,
            2 to InputType.TYPE_CLASS_PHONE,
            3 to (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD),
            4 to (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI),
        )
        // Each box is closed before the next one opens, so only one dialog holds the tag at a
        // time.
        for ((keyboardType, inputType) in expected) {
            val box = open("""{"keyboardType":$keyboardType}""")
            assertEquals(inputType, box.input.inputType)
            Game.send(17, """{"isClose":true}""")
        }
        // inputMode multiple gives a multi-line text field.
        val multi = open("""{"inputMode":"multiple"}""")
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, multi.input.inputType)
    }
}
