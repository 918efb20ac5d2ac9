// Stand-in for PanelSwitchHelper's OnPanelChangeListener (com.effective.android.panel), which no registry here serves.
package com.effective.android.panel.interfaces.listener

import com.effective.android.panel.view.panel.IPanelView

interface OnPanelChangeListener {
    fun onKeyboard()

    fun onNone()

    fun onPanel(view: IPanelView?)

    fun onPanelSizeChange(panelView: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int)
}
