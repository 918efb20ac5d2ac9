/*
 * onFailure has an empty body, so business exceptions passed to this handler have no effect.
 */
package com.weldabex.gamesdk.common.net.imp

import com.weldabex.gamesdk.common.net.core.BusinessException
import com.weldabex.gamesdk.common.net.core.INetInterceptHandler

class NetResponseInterceptImpl : INetInterceptHandler {
    override fun onFailure(throwable: BusinessException) {
    }
}
