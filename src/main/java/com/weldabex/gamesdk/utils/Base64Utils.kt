package com.weldabex.gamesdk.utils

import android.util.Base64

object Base64Utils {
    /**
     * Standard Base64 on one line, without line breaks.
     */
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)
}
