/*
 * Supplies Retrofit with response-body converters. For each declared type, it looks up Gson's
 * adapter and passes it, with the Gson instance, to MyGsonResponseBodyConverter. create builds the
 * factory with a default Gson when none is given.
 */
package com.weldabex.gamesdk.common.net.convert

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 响应体按声明类型用Gson解析（MyGsonResponseBodyConverter）
 */
class MyGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(gson: Gson = Gson()): MyGsonConverterFactory = MyGsonConverterFactory(gson)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return MyGsonResponseBodyConverter(gson, adapter)
    }
}
