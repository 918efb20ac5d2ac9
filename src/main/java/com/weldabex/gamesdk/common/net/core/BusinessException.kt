package com.weldabex.gamesdk.common.net.core

/**
 * @Description:业务异常
 */
class BusinessException(val code: Int, message: String) : RuntimeException(message)
