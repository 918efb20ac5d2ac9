package com.weldabex.gamesdk.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

object UriUtils {
    /**
     * A file Uri gives its file. A content Uri is copied into the cache directory under its
     * display name; a stream that cannot be opened throws.
     */
    fun uri2File(uri: Uri): File {
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return File(uri.path!!)
        }
        val resolver = AppContext.context.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "uri_file"
        val file = File(AppContext.context.cacheDir, File(name).name)
        val input = resolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
        return file
    }
}
