// Stand-in for ByteDance conversion (com.bytedance.ads.convert.BDConvert), which no registry serves.
// Nothing is sent; it keeps the context it is given.
package com.bytedance.ads.convert

import android.content.Context

class BDConvert private constructor() {
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = BDConvert()

        @JvmStatic
        fun getInstance(): BDConvert = instance
    }
}
