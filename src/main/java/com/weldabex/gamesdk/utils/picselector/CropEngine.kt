package com.weldabex.gamesdk.utils.picselector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.luck.picture.lib.config.Crop
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.CropFileEngine
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * PictureSelector的裁剪引擎：把每张图居中裁成正方形，写成jpg后按裁剪结果交回选择器。
 * PictureSelector's own crop module (ucrop) is not served, so the crop is done here, with no
 * crop screen.
 */
class CropEngine : CropFileEngine {

    override fun onStartCrop(
        fragment: Fragment,
        srcUri: Uri,
        destinationUri: Uri,
        dataSource: ArrayList<String>,
        requestCode: Int
    ) {
        val context = fragment.requireContext()
        val data = Intent()
        if (dataSource.size <= 1) {
            // One image: the selector reads the output Uri and the size extras. With no output
            // it keeps the uncropped image.
            val side = cropSquare(context, srcUri, File(destinationUri.path!!))
            if (side > 0) {
                data.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri)
                data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, side)
                data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, side)
            }
        } else {
            // Several images: the selector reads a JSON array, one entry per selected image in
            // order.
            val dir = File(destinationUri.path!!).parentFile
            val results = JSONArray()
            dataSource.forEachIndexed { index, path ->
                val source = if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                    Uri.parse(path)
                } else {
                    Uri.fromFile(File(path))
                }
                val output = File(dir, "CROP_${System.currentTimeMillis()}_$index.jpg")
                val side = cropSquare(context, source, output)
                results.put(
                    JSONObject()
                        .put("outPutPath", if (side > 0) output.absolutePath else "")
                        .put("imageWidth", side)
                        .put("imageHeight", side)
                )
            }
            data.putExtra(MediaStore.EXTRA_OUTPUT, results.toString())
        }
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, data)
    }

    /**
     * Decodes the source at most MAX_SIDE pixels on its longer side, cuts the centred square and
     * writes it to output. Returns the square's side, or 0 when the source cannot be read.
     */
    private fun cropSquare(context: Context, source: Uri, output: File): Int {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return 0
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return 0
        val side = minOf(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        output.parentFile?.mkdirs()
        output.outputStream().use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return side
    }

    companion object {
        private const val MAX_SIDE = 2048
    }
}
