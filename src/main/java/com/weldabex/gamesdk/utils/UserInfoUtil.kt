/*
 * Reads the stored OAID, cookie and TG ID from SPConfigStaticUtils, each under its own SpKey, with
 * an empty default when a key is unset.
 */
package com.weldabex.gamesdk.utils

import com.weldabex.gamesdk.utils.sp.SPConfigStaticUtils
import com.weldabex.gamesdk.utils.sp.key.SpKey

object UserInfoUtil {
    @JvmStatic
    fun userPhoneOAId(): String {
        return SPConfigStaticUtils.getString(SpKey.USER_PHONE_OAID, "")!!
    }

    /**
     * 用户cookie
     */
    fun userCookie(): String {
        return SPConfigStaticUtils.getString(SpKey.COOKIE, "")!!
    }


    fun tgId(): String {
        return SPConfigStaticUtils.getString(SpKey.TG_ID, "")!!
    }
}
