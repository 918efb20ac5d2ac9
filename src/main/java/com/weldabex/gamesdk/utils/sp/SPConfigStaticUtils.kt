package com.weldabex.gamesdk.utils.sp

import android.content.Context
import android.content.SharedPreferences
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.sp.key.SpKey

/**
 * The config store (cookie, tgid, device ids), kept in the app's preferences named by
 * SpKey.MMKV_MMAPID.
 */
object SPConfigStaticUtils {
    private val sp: SharedPreferences
        get() = AppContext.context.getSharedPreferences(SpKey.MMKV_MMAPID, Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: String?) {
        sp.edit().putString(key, value).apply()
    }

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defaultValue: String? = ""): String? = sp.getString(key, defaultValue)
}
