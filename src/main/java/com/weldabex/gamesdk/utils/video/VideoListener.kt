/*
 * Receives player events: prepare, start, pause, completion, info codes and errors.
 */
package com.weldabex.gamesdk.utils.video

interface VideoListener {
    fun onPrepared()
    fun onComplete()
    fun onInfo(what: Int, extra: Int)
    fun onVideoStarted()
    fun onVideoPaused()
    fun onError()
}
