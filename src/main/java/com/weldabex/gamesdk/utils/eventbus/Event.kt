/*
 * Base type for everything sent through EventBus; it declares no members.
 */
package com.weldabex.gamesdk.utils.eventbus

abstract class Event {
}
