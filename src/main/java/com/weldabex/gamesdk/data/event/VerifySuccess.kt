package com.weldabex.gamesdk.data.event

import com.weldabex.gamesdk.utils.eventbus.Event

/**
 * 实名认证成功事件
 */
object VerifySuccess : Event()
