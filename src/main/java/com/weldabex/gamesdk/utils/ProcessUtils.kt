package com.weldabex.gamesdk.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtils {
    /**
     * Name of the process this code runs in, or null when the system does not list it.
     */
    fun getCurrentProcessName(): String? {
        val am = AppContext.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    fun isMainProcess(): Boolean = AppContext.context.packageName == getCurrentProcessName()
}
