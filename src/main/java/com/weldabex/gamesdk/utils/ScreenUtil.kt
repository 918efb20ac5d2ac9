/*
 * Returns the status-bar and navigation-bar heights in pixels from ImmersionBar, using the
 * application context.
 */
package com.weldabex.gamesdk.utils

import com.gyf.immersionbar.ImmersionBar

object ScreenUtil {

    @JvmStatic
    fun statusBarHeight(): Int {
        return ImmersionBar.getStatusBarHeight(AppContext.context)
    }

    @JvmStatic
    fun navBarHeight(): Int {
        return ImmersionBar.getNavigationBarHeight(AppContext.context)
    }
}
