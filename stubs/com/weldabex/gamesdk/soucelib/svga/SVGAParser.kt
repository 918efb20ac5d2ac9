// Stand-in for the SDK's in-tree SVGA player (soucelib.svga), which the first commit does not hold.
// Reads the URL (http or file) on a worker thread and completes on the main thread with its bytes,
// or with onError when it can't be read.
package com.weldabex.gamesdk.soucelib.svga

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.weldabex.gamesdk.soucelib.svga.utils.log.SVGALogger
import java.net.URL
import java.util.concurrent.Executors

class SVGAParser private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun decodeFromURL(url: URL, callback: ParseCompletion) {
        executor.execute {
            val data = try {
                url.openStream().use { it.readBytes() }
            } catch (e: Exception) {
                SVGALogger.error("can't read $url", e)
                null
            }
            Handler(Looper.getMainLooper()).post {
                if (data == null) callback.onError() else callback.onComplete(SVGAVideoEntity(data))
            }
        }
    }

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)

        fun onError()
    }

    companion object {
        private val shareParser = SVGAParser()
        private val executor = Executors.newCachedThreadPool { Thread(it, "SVGAParser").apply { isDaemon = true } }

        @JvmStatic
        fun shareParser(): SVGAParser = shareParser
    }
}
