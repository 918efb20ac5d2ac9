// Stand-in for Aliyun player (com.aliyun.player.AliPlayer), which no registry serves. It decodes and draws
// nothing: prepare() reads the source on a worker thread (a file path that exists and can be read, or a
// URL, http(s) or file:, that opens) and reports prepared, or an ErrorInfo when it can't be read;
// start() after prepared reports completion. Callbacks come on the main thread.
package com.aliyun.player

import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

class AliPlayer internal constructor() : IPlayer {

    var scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT
    private var alphaRenderMode = IPlayer.AlphaRenderMode.RENDER_MODE_ALPHA_NONE
    private var surface: Surface? = null
    private var source: UrlSource? = null
    private var prepared = false
    private var onPrepared: IPlayer.OnPreparedListener? = null
    private var onCompletion: IPlayer.OnCompletionListener? = null
    private var onError: IPlayer.OnErrorListener? = null
    private val main = Handler(Looper.getMainLooper())

    fun setAlphaRenderMode(mode: IPlayer.AlphaRenderMode) {
        alphaRenderMode = mode
    }

    fun setOnPreparedListener(listener: IPlayer.OnPreparedListener?) {
        onPrepared = listener
    }

    fun setOnCompletionListener(listener: IPlayer.OnCompletionListener?) {
        onCompletion = listener
    }

    fun setOnErrorListener(listener: IPlayer.OnErrorListener?) {
        onError = listener
    }

    fun setDataSource(source: UrlSource) {
        this.source = source
        prepared = false
    }

    fun setSurface(surface: Surface?) {
        this.surface = surface
    }

    fun surfaceChanged() {
    }

    fun prepare() {
        val source = source
        val uri = source?.uri
        thread(name = "AliPlayer-prepare") {
            val error = try {
                when {
                    uri.isNullOrEmpty() -> ErrorInfo(-1, "no data source")
                    uri.startsWith("/") ->
                        if (File(uri).let { it.isFile && it.canRead() }) null else ErrorInfo(-2, "can't read file $uri")
                    else -> {
                        URL(uri).openStream().use { it.read() }
                        null
                    }
                }
            } catch (e: Exception) {
                ErrorInfo(-3, "can't open $uri: $e")
            }
            main.post {
                // A reset or a new source meanwhile drops this answer.
                if (this.source !== source) return@post
                if (error == null) {
                    prepared = true
                    onPrepared?.onPrepared()
                } else {
                    onError?.onError(error)
                }
            }
        }
    }

    fun start() {
        if (!prepared) return
        main.post { onCompletion?.onCompletion() }
    }

    fun reset() {
        source = null
        prepared = false
    }

    fun release() {
        reset()
        surface = null
        onPrepared = null
        onCompletion = null
        onError = null
    }
}
