package com.weldabex.gamesdk

import kotlinx.coroutines.MainScope

/**
 * Process-wide MainScope: its coroutines run on the main dispatcher until it is cancelled.
 */
val mainScope = MainScope()
