/*
 * Compresses the picked images with Luban and reports each result back to the picture selector
 * through the key-value callback, keyed by the source path.
 */
package com.weldabex.gamesdk.utils.picselector

import android.content.Context
import android.net.Uri
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

    class CompressEngine: CompressFileEngine {
        override fun onStartCompress(context: Context, arrayList: ArrayList<Uri>,
                                     call: OnKeyValueResultCallbackListener?) {
            // ignoreBy(100) leaves images smaller than 100 KB uncompressed.
            Luban.with(context).load(arrayList).ignoreBy(100).setCompressListener(object: OnNewCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(source: String, compressFile: File) {
                    call?.onCallback(source, compressFile.absolutePath)
                }

                override fun onError(source: String, e: Throwable) {
                    // A failed image still gets a callback, with null as the compressed path.
                    call?.onCallback(source, null)
                }

            }).launch()
        }
    }
