package com.weldabex.gamesdk

import android.app.Application
import com.weldabex.gamesdk.utils.AppContext

/**
 * The SDK's start: a game names this in its manifest or extends it.
 */
open class GameSdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.context = this
        AppContext.init()
    }
}
