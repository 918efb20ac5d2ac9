/*
 * Vibrates the device once for the given number of milliseconds. From Android O up it uses a
 * one-shot effect at default strength, and below that the older call that takes only a duration.
 */
package com.weldabex.gamesdk.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibatorUtils {
    fun vibrate(activity: Activity, milliseconds: Long) {
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(milliseconds)
        }
    }
}
