/*
 * Saves an image file into the shared pictures collection through MediaStore and reports the
 * outcome on the main thread. The public method copies on the calling thread and only posts the
 * callback, so a long copy blocks that caller.
 */
package com.weldabex.gamesdk.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.io.File
import java.io.IOException

object BitmapUtil {

    interface OnResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Copies the image file at filePath into the device's pictures through MediaStore. A missing
     * file or one that is not an image fails. The result is reported on the main thread.
     */
    fun saveImageRes2AlbumByFilePath(context: Context, filePath: String, callback: OnResultCallback) {
        val saved = saveImage(context, filePath)
        Handler(Looper.getMainLooper()).post {
            if (saved) callback.onSuccess() else callback.onFailure()
        }
    }

    private fun saveImage(context: Context, filePath: String): Boolean {
        val file = File(filePath)
        if (!file.isFile) return false
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, options)
        // Decoding only the bounds checks that the file is an image without loading its pixels. A
        // zero or negative size means it did not decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) return false

        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Images.Media.MIME_TYPE, options.outMimeType ?: "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                // On API 29 and up the entry stays pending, hidden from other apps, until the copy
                // is done and the flag is cleared below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }
        var uri: Uri? = null
        return try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            val output = resolver.openOutputStream(uri) ?: throw IOException("no output stream for $uri")
            output.use { out -> file.inputStream().use { it.copyTo(out) } }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // A half-written entry is deleted so no broken image stays in the pictures. uri is
            // still null when insert itself threw.
            uri?.let { resolver.delete(it, null, null) }
            false
        }
    }
}
