/*
 * Carries one login result's codes, messages, number, carrier and protocol link; Serializable,
 * with no defaults, so all seven fields must be passed.
 */
package com.weldabex.gamesdk.data

import java.io.Serializable

data class OneLoginInfo(
    val innerCode: Int,
    val innerDesc: String?,
    val message: String?,
    val number: String?,
    val telecom: String?,
    val protocolName: String?,
    val protocolUrl: String?
) : Serializable
