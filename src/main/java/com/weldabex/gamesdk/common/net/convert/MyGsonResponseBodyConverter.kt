/*
 * Turns a Retrofit response body into T: it reads the whole body as a string, re-encodes it in the
 * body's charset and gives the given adapter a Gson reader over those bytes.
 */
package com.weldabex.gamesdk.common.net.convert

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

internal class MyGsonResponseBodyConverter<T> constructor(private val mGson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {

    companion object {
        private val UTF_8: Charset = Charset.forName("UTF-8")
    }

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        val bodyStr = value.string()
        // The charset comes from the Content-Type header, and falls back to UTF-8 when the header
        // or its charset is missing.
        val charset = value.contentType()?.charset(UTF_8) ?: UTF_8
        val inputStream = ByteArrayInputStream(bodyStr.toByteArray(charset))
        val inputStreamReader = InputStreamReader(inputStream, charset)
        val reader = mGson.newJsonReader(inputStreamReader)
        return try {
            adapter.read(reader)
        } finally {
            // The body is closed even when the adapter throws.
            value.close()
        }
    }

}
