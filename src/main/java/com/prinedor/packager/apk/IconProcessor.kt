/*
 * Turns a user-chosen image into launcher icon PNGs and preview files. Images are first decoded
 * only for their bounds, then decoded again with a power-of-two sample size so that the largest
 * side ends up near the limit. The decoded bitmap is scaled into one square PNG per mipmap density
 * folder and keyed by its resource path inside the APK.
 */
package com.prinedor.packager.apk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.ByteArrayOutputStream
import java.io.File

object IconProcessor {

    /**
     * Each folder name is paired with its square icon edge in pixels.
     */
    private val DENSITIES = listOf(
        "mipmap-mdpi-v4" to 48,
        "mipmap-hdpi-v4" to 72,
        "mipmap-xhdpi-v4" to 96,
        "mipmap-xxhdpi-v4" to 144,
        "mipmap-xxxhdpi-v4" to 192,
    )

    const val MAX_ICON_SIDE = 1024

    fun loadBitmap(context: Context, uri: Uri, maxSide: Int = MAX_ICON_SIDE): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Cannot open icon")).use { input ->
            BitmapFactory.decodeStream(input, null, bounds)
        }
        val sample = sampleSizeFor(bounds.outWidth, bounds.outHeight, maxSide)
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        return (context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Cannot open icon")).use { input ->
            BitmapFactory.decodeStream(input, null, opts)
                ?: throw IllegalStateException("Invalid image")
        }
    }

    fun loadBitmap(path: String, maxSide: Int = MAX_ICON_SIDE): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight, maxSide)
        }
        return BitmapFactory.decodeFile(path, opts)
            ?: throw IllegalStateException("Invalid image: $path")
    }

    private fun sampleSizeFor(width: Int, height: Int, maxSide: Int): Int {
        // If the bounds decode failed, the dimensions are not positive, so no subsampling is
        // applied.
        if (width <= 0 || height <= 0) return 1
        var sample = 1
        val largest = maxOf(width, height)
        // Doubling continues while the largest side still exceeds the limit. For 3000x2000 with a
        // limit of 1024: 3000 needs more, 1500 needs more, and 750 fits, so the result is 4.
        while (largest / sample > maxSide) sample *= 2
        return sample
    }

    fun generateMipmapPngs(source: Bitmap): Map<String, ByteArray> {
        // A linked map keeps the densities in declaration order.
        val out = linkedMapOf<String, ByteArray>()
        for ((density, size) in DENSITIES) {
            val scaled = Bitmap.createScaledBitmap(source, size, size, true)
            out["res/$density/ic_launcher.png"] = toPng(scaled)
            // The source is not recycled because the scaling call may hand it back unchanged, and
            // the caller still owns it.
            if (scaled !== source) scaled.recycle()
        }
        return out
    }

    fun savePreview(bitmap: Bitmap, dir: File): File {
        dir.mkdirs()
        val file = File(dir, "icon_preview.png")
        savePng(bitmap, file)
        return file
    }

    fun savePng(bitmap: Bitmap, file: File) {
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun toPng(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }
}
