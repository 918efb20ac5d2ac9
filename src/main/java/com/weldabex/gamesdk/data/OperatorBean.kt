package com.weldabex.gamesdk.data

/**
 * 运营商协议：name是协议名称，path是协议链接
 */
data class OperatorBean(
        val name: String,
        val path: String
)
