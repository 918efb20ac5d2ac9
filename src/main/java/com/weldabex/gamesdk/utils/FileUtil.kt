/*
 * Reads an image file into Base64 text and adds String helpers that give a path's extension and,
 * through MD5Utils, its MD5. Each helper turns null or empty input into null or "" instead of
 * throwing.
 */
package com.weldabex.gamesdk.utils

import android.text.TextUtils
import android.util.Base64
import com.weldabex.gamesdk.utils.md5.MD5Utils

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object FileUtil {


    /**
     * Returns null for a null or empty path or when any exception is thrown. The buffer is sized
     * from available() and filled by one read call.
     */
    fun picFilePathToBase64(path: String?): String? {
        if (TextUtils.isEmpty(path)) return null
        var inputStream: InputStream? = null
        var data: ByteArray? = null
        var result: String? = null
        try {
            inputStream = FileInputStream(path)
            //创建一个字符流大小的数组。
            data = ByteArray(inputStream.available())
            //读入数组
            inputStream.read(data)
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The stream is closed after the try block. A failure to close is only printed.
        if (null != inputStream) {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

}

/**
 * "a/b.png" gives "png", "x.tar.gz" gives "gz", and a name with no dot gives "".
 */
fun String?.postSuffix(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    return this.substringAfterLast(".", "")
}

fun String?.fileMd5(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    return MD5Utils.getStreamMD5(this)
}
