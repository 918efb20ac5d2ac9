// Stand-in for PanelSwitchHelper's IPanelView (com.effective.android.panel), which no registry here serves.
package com.effective.android.panel.view.panel

interface IPanelView
