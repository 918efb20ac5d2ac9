/*
 * Mirrors activity lifecycle into AppManager: created activities are added and destroyed ones
 * removed, and the resumed activity becomes current. It only receives calls once registered on the
 * Application, which AppContext.init does.
 */
package com.weldabex.gamesdk.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycle : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        AppManager.getAppManager().addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        AppManager.getAppManager().currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Clears only when the stopped activity is still current, so an activity resumed in the
        // meantime is not wiped out.
        if (activity == AppManager.getAppManager().currentActivity) {
            AppManager.getAppManager().currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        AppManager.getAppManager().removeActivity(activity)
    }

}
