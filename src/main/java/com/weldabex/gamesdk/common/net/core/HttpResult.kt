/*
 * Request outcome: Success carries the response, Failure a code and message; get returns null for
 * Failure.
 */
package com.weldabex.gamesdk.common.net.core

sealed class HttpResult<out T> {
    data class Success<out T : Any>(val response: T) : HttpResult<T>() {
        override fun get(): T = response
    }

    data class Failure(val code: Int, val message: String) : HttpResult<Nothing>()

    open fun get(): T? = null
}
