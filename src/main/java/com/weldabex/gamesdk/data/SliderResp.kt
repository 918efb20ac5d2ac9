/*
 * Slider captcha response fields, defaulting to zero, null and false; toString yields JSON.
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.utils.GsonUtil

data class SliderResp(
    val success: Int = 0,
    val gt: String? = null,
    val challenge: String? = null,
    val new_captcha: Boolean = false
) {
    override fun toString(): String {
        return GsonUtil.toJson(this)
    }
}
