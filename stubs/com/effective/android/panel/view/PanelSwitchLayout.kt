// Stand-in for PanelSwitchHelper's PanelSwitchLayout (com.effective.android.panel), which no registry here serves.
// A plain LinearLayout that the input box layouts hold their views in.
package com.effective.android.panel.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class PanelSwitchLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
