// Stand-in for PanelSwitchHelper (com.effective.android.panel), which no registry here serves.
// Reports the soft keyboard shown or hidden from the window's visible display frame; it switches no panels.
package com.effective.android.panel

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener

class PanelSwitchHelper private constructor(
    private val view: View,
    private val keyboardListeners: List<OnKeyboardStateListener>,
    private val panelListeners: List<OnPanelChangeListener>,
    private val logTrack: Boolean
) {
    private var keyboardShowing = false
    private val frame = Rect()

    /** The keyboard counts as shown when it hides more than 15% of the window's height. */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        view.getWindowVisibleDisplayFrame(frame)
        val windowHeight = view.rootView.height
        val keyboardHeight = windowHeight - frame.bottom
        val show = keyboardHeight > windowHeight * 0.15
        if (show != keyboardShowing) {
            keyboardShowing = show
            if (logTrack) Log.d(TAG, "keyboard ${if (show) "shown" else "hidden"}, height $keyboardHeight")
            keyboardListeners.forEach { it.onKeyboardChange(show, if (show) keyboardHeight else 0) }
            panelListeners.forEach { if (show) it.onKeyboard() else it.onNone() }
        }
    }

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    class Builder(private val window: Window?, private val rootView: View?) {
        private val keyboardListeners = mutableListOf<OnKeyboardStateListener>()
        private val panelListeners = mutableListOf<OnPanelChangeListener>()
        private var logTrack = false

        fun addKeyboardStateListener(listener: OnKeyboardStateListener): Builder = apply { keyboardListeners.add(listener) }

        fun addPanelChangeListener(listener: OnPanelChangeListener): Builder = apply { panelListeners.add(listener) }

        fun logTrack(logTrack: Boolean): Builder = apply { this.logTrack = logTrack }

        /** Watches the root view's window, or the given window when there is no root view. */
        fun build(): PanelSwitchHelper {
            val view = rootView ?: window?.decorView ?: throw IllegalStateException("no root view or window")
            return PanelSwitchHelper(view, keyboardListeners.toList(), panelListeners.toList(), logTrack)
        }
    }

    private companion object {
        const val TAG = "PanelSwitchHelper"
    }
}
