package com.weldabex.gamesdk.common.net.core

/**
 * 网络拦截处理 基类
 */

interface INetInterceptHandler {

    /**
     * 请求失败业务层处理
     */
    fun onFailure(throwable: BusinessException)
}
