/*
 * Callback with a single success() hook and no failure counterpart.
 */
package com.weldabex.gamesdk.utils.faceverify

interface PermissonBack {
    fun success()
}
