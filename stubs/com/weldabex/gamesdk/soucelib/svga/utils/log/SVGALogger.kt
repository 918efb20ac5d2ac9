// Stand-in for the SDK's in-tree SVGA player logger (soucelib.svga), which the first commit does not hold.
package com.weldabex.gamesdk.soucelib.svga.utils.log

import android.util.Log

object SVGALogger {
    private var enabled = false

    fun setLogEnabled(enabled: Boolean): SVGALogger = apply { this.enabled = enabled }

    internal fun error(message: String, error: Throwable) {
        if (enabled) Log.e("SVGA", message, error)
    }
}
