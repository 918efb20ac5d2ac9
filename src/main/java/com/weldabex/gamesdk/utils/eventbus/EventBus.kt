/*
 * Broadcasts Event objects through a shared flow: produceEvent suspends while emitting, and
 * subscribers collect the read-only events view.
 */
package com.weldabex.gamesdk.utils.eventbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Kotlin 协程实现事件总线
 */
object EventBus {
    /**
     * With no replay and no buffer, emit waits until every active collector has taken the event,
     * and an event sent with no collector is lost.
     */
    private val _events: MutableSharedFlow<Event> = MutableSharedFlow<Event>()
    val events = _events.asSharedFlow()

    suspend fun produceEvent(event: Event) {
        _events.emit(event)
    }
}
