/*
 * Drives the SDK's date picker dialog under Robolectric. It opens the dialog on a date, collects
 * its three wheel views, reads the item each wheel draws in the centre colour and moves the wheels
 * with synthetic touches. The tests check the shown date, the day being clamped when the month's
 * length changes, and a fling that settles on a valid year.
 */
package com.weldabex.gamesdk

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.weldabex.gamesdk.soucelib.dialogpicker.LoopView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** GameSdk.dialog: the date picker over the game's screen, its three wheels moved as a player does. */
@RunWith(RobolectricTestRunner::class)
class DatePickerTest {
    private lateinit var year: LoopView
    private lateinit var month: LoopView
    private lateinit var day: LoopView

    @Before
    fun setUp() {
        Game.start()
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    private fun show(y: Int, m: Int, d: Int) {
        GameSdk.dialog(y, m, d)
        Game.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val wheels = mutableListOf<LoopView>()
        fun collect(v: View) {
            if (v is LoopView) wheels += v
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(dialog.window!!.decorView)
        // Wheels are taken in view-tree order, so year, month and day must be laid out in that
        // order.
        year = wheels[0]; month = wheels[1]; day = wheels[2]
    }

    /** The item the player sees in the middle of the wheel (drawn in the centre colour). */
    private fun LoopView.shown(): String {
        // Each side is raised to at least 1 because createBitmap rejects a zero size, which a view
        // not yet laid out has.
        val canvas = Canvas(Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888))
        draw(canvas)
        val drawn = shadowOf(canvas)
        // The centre item is the one text drawn in 0xFF313131; single throws if none or several
        // match.
        return (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it) }
            .single { it.paint.color == 0xFF313131.toInt() }.text
    }

    /** Moves a finger up by [items] rows over [millis]: slowly it drags, quickly it flings. */
    private fun LoopView.swipe(items: Float, millis: Long) {
        val x = width / 2f
        val y = height / 2f
        // A row is a fifth of the wheel's height, so 1.2 items on a 500-pixel wheel move the
        // finger 120 pixels up.
        val dy = -items * height / 5
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            // Events fall at 0, a third, two thirds and all of millis; minOf(i, 2) puts the finger
            // halfway on the first move and at the full distance from then on.
            dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 3, action, x, y + dy * minOf(i, 2) / 2, 0))
        }
        Game.idle()
    }

    @Test
    fun datePickerShowsTheGivenDateAndItsWheelsScroll() {
        show(2000, 1, 31)
        assertEquals(listOf("2000年", "1月", "31日"), listOf(year.shown(), month.shown(), day.shown()))
        month.swipe(1.2f, 3000)
        // Going from January to February of 2000, a leap year, clamps day 31 to 29.
        assertEquals(listOf("2月", "29日"), listOf(month.shown(), day.shown()))
        year.swipe(-1f, 3000)
        assertEquals(listOf("1999年", "2月", "28日"), listOf(year.shown(), month.shown(), day.shown()))
    }

    @Test
    fun aFlingRunsOnAndSettlesOnAnItem() {
        show(2000, 2, 29)
        year.swipe(-3f, 30)
        var last = ""
        // The fling counts as settled only when two reads 200 ms apart show the same year and it
        // has left 2000.
        assertTrue(Game.await { val now = year.shown(); (now == last && now != "2000年").also { last = now; Thread.sleep(200) } })
        val landed = last.removeSuffix("年").toInt()
        assertTrue(landed in 1900 until 1997)
        val febDays = Calendar.getInstance().apply { clear(); set(landed, Calendar.FEBRUARY, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        assertEquals(listOf("2月", "${febDays}日"), listOf(month.shown(), day.shown()))
    }
}
