package com.weldabex.gamesdk.utils

import android.app.Activity

object ActivityUtil {
    /**
     * The resumed activity that ActivityLifecycle hands to AppManager.
     */
    val curActivity: Activity?
        get() = AppManager.getAppManager().currentActivity
}
