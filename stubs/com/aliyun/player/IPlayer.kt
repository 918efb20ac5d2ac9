// Stand-in for Aliyun player's modes and listeners (com.aliyun.player.IPlayer), which no registry serves.
package com.aliyun.player

import com.aliyun.player.bean.ErrorInfo

interface IPlayer {
    enum class ScaleMode {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }

    enum class AlphaRenderMode {
        RENDER_MODE_ALPHA_NONE, RENDER_MODE_ALPHA_AT_LEFT
    }

    fun interface OnPreparedListener {
        fun onPrepared()
    }

    fun interface OnCompletionListener {
        fun onCompletion()
    }

    fun interface OnErrorListener {
        fun onError(errorInfo: ErrorInfo)
    }
}
