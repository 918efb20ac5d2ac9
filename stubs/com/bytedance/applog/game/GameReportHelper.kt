// Stand-in for ByteDance AppLog's game events (com.bytedance.applog.game.GameReportHelper), which no
// registry serves. Nothing is sent; it keeps the last registration reported.
package com.bytedance.applog.game

object GameReportHelper {
    private var lastRegister: Pair<String, Boolean>? = null

    @JvmStatic
    fun onEventRegister(method: String, isSuccess: Boolean) {
        lastRegister = method to isSuccess
    }
}
