// Stand-in for ByteDance AppLog's settings (com.bytedance.applog.InitConfig), which no registry serves.
// Keeps what it is given.
package com.bytedance.applog

class InitConfig(val aid: String, val channel: String) {
    private var uriConfig = 0
    private var imeiEnable = true
    private var autoTrackEnabled = false
    private var enablePlay = false
    private var autoStart = true

    fun setUriConfig(uriConfig: Int) {
        this.uriConfig = uriConfig
    }

    fun setImeiEnable(enable: Boolean) {
        imeiEnable = enable
    }

    fun setAutoTrackEnabled(enable: Boolean) {
        autoTrackEnabled = enable
    }

    fun setEnablePlay(enable: Boolean) {
        enablePlay = enable
    }

    fun setAutoStart(autoStart: Boolean) {
        this.autoStart = autoStart
    }
}
