package com.weldabex.gamesdk.utils.sp

import android.content.Context
import android.content.SharedPreferences
import com.weldabex.gamesdk.utils.AppContext

/**
 * The data store, kept in the app's preferences named "data", apart from the config store.
 */
object SPDataStaticUtils {
    private val sp: SharedPreferences
        get() = AppContext.context.getSharedPreferences("data", Context.MODE_PRIVATE)

    @JvmStatic
    fun clear() {
        sp.edit().clear().apply()
    }
}
