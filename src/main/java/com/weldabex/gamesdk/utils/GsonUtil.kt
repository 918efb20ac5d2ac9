package com.weldabex.gamesdk.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * One Gson for the whole SDK; AppContext.init replaces it with the configured delegate.
 */
object GsonUtil {
    private var gson = Gson()

    fun setGsonDelegate(delegate: Gson) {
        gson = delegate
    }

    fun toJson(any: Any?): String = gson.toJson(any)

    /**
     * Null or empty json gives null.
     */
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun <T> json2List(json: String?, clazz: Class<T>): List<T>? =
        gson.fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)
}
