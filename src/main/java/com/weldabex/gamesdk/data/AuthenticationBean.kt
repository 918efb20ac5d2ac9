package com.weldabex.gamesdk.data

/**
 * 页面传来的实名信息（姓名、身份证号），缺省时为null
 */
data class AuthenticationBean(
        val name: String? = null,
        val idCard: String? = null
)
