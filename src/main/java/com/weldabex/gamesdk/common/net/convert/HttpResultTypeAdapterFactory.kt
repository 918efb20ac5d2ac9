/*
 * Lets Gson parse any HttpResult type, or subtype, straight into its first type argument rather
 * than into HttpResult itself. Every other type gets no adapter here, so Gson moves on to its
 * other factories.
 */
package com.weldabex.gamesdk.common.net.convert

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.weldabex.gamesdk.common.net.core.HttpResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 将HttpResult按其泛型参数的实际类型解析
 */
class HttpResultTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        return if (HttpResult::class.java.isAssignableFrom(type.rawType)) {
            // A raw HttpResult has no type argument to read into, so it fails here rather than
            // yielding an adapter.
            val parameterized = type.type as? ParameterizedType
                    ?: throw IllegalArgumentException("Type must be parameterized")
            // For HttpResult<List<Foo>> this is List<Foo>, and the whole response object is
            // deserialized as that type.
            val dataTypeToken: Type = parameterized.actualTypeArguments[0]
            val adapter = object : TypeAdapter<T>() {
                override fun read(`in`: JsonReader): T {
                    // The input must be a JSON object; an array or primitive makes asJsonObject
                    // throw.
                    val json = JsonParser.parseReader(`in`).asJsonObject
                    return gson.fromJson(json, dataTypeToken)
                }

                override fun write(out: JsonWriter?, value: T) {
                    TODO("Not yet implemented")
                }

            }
            adapter
        } else {
            null
        }
    }
}
