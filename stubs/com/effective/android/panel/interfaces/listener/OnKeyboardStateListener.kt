// Stand-in for PanelSwitchHelper's OnKeyboardStateListener (com.effective.android.panel), which no registry here serves.
package com.effective.android.panel.interfaces.listener

interface OnKeyboardStateListener {
    fun onKeyboardChange(show: Boolean, keyboardHeight: Int)
}
