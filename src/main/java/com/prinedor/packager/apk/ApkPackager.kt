/*
 * Builds an installable APK for a web address from a template APK bundled as an asset. pack copies
 * the template into a private work folder under cacheDir and rebuilds its zip entry by entry.
 * While rebuilding, it replaces the three manifest placeholder strings and swaps in generated icon
 * PNGs. It then aligns the result and signs it into app storage. The stages run in a fixed order:
 * unsigned.apk, then aligned.apk, then the signed file. Each stage reads the previous file, and
 * the work folder is deleted in finally whether packing succeeds or throws.
 */
package com.prinedor.packager.apk

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Packs a web address into an APK: copies the template shell (asset), rewrites its manifest
 * placeholders, swaps in the launcher icons, aligns and signs with the bundled debug keystore.
 */
class ApkPackager(private val context: Context) {
    /**
     * A null iconBitmap gives an empty icon map, so every template icon entry is copied unchanged.
     */
    data class PackRequest(val url: String, val appName: String, val iconBitmap: Bitmap?)

    /**
     * apkUri is a file Uri of the signed APK, and displayPath is the same file's absolute path.
     * sizeBytes is measured after signing.
     */
    data class PackResult(
        val apkUri: Uri,
        val displayPath: String,
        val packageName: String,
        val fileName: String,
        val sizeBytes: Long,
    )

    /**
     * Called on whatever thread runs pack, once before each stage. The icon message is sent only
     * when a bitmap was given.
     */
    interface ProgressListener {
        fun onProgress(message: String)
    }

    /**
     * Blocking. Each call works in its own folder named by System.nanoTime(), so the names of work
     * files never depend on the request.
     */
    fun pack(request: PackRequest, listener: ProgressListener): PackResult {
        val work = File(context.cacheDir, "pack_${System.nanoTime()}").apply { mkdirs() }
        try {
            listener.onProgress("读取模板")
            // ZipFile needs a real file, so the asset is first written out to disk.
            val template = copyAsset(TEMPLATE_ASSET, File(work, "template.apk"))
            val packageName = packageNameFor(request.url)
            // Keys are zip entry names; an entry is replaced only when its name matches a key
            // exactly.
            val icons = request.iconBitmap?.let {
                listener.onProgress("生成图标")
                IconProcessor.generateMipmapPngs(it)
            } ?: emptyMap()

            listener.onProgress("写入清单")
            val unsigned = File(work, "unsigned.apk")
            ZipFile(template).use { zip ->
                ZipOutputStream(unsigned.outputStream()).use { out ->
                    for (entry in zip.entries()) {
                        // Directory entries are left out of the rebuilt zip; only file entries are
                        // written.
                        if (entry.isDirectory) continue
                        // Each entry is read fully into memory, because the manifest rewrite and
                        // the CRC both need the whole byte array.
                        var data = zip.getInputStream(entry).use { it.readBytes() }
                        // Only the root manifest is rewritten, and it is never also looked up in
                        // the icon map.
                        if (entry.name == "AndroidManifest.xml") {
                            data = BinaryXmlEditor.replaceStrings(data, mapOf(
                                PLACEHOLDER_LABEL to request.appName,
                                PLACEHOLDER_URL to request.url,
                                PLACEHOLDER_PACKAGE to packageName,
                            ))
                        } else {
                            // Icon keys that match no template entry are ignored, because entries
                            // are only ever replaced, never added.
                            icons[entry.name]?.let { data = it }
                        }
                        // The new entry copies only the name, so timestamps and extras are not
                        // carried over. Deflated entries are recompressed with the stream's
                        // default method.
                        out.putNextEntry(ZipEntry(entry.name).apply {
                            // Stored entries stay stored, which needs their sizes and CRC up front.
                            if (entry.method == ZipEntry.STORED) {
                                method = ZipEntry.STORED
                                size = data.size.toLong()
                                compressedSize = data.size.toLong()
                                crc = CRC32().apply { update(data) }.value
                            }
                        })
                        out.write(data)
                        out.closeEntry()
                    }
                }
            }

            listener.onProgress("对齐")
            val aligned = File(work, "aligned.apk")
            // Alignment reads the rebuilt zip, and signing reads the aligned file, so these two
            // steps keep this order.
            ZipAligner.align(unsigned, aligned)

            listener.onProgress("签名")
            // The keystore goes into the work folder, so the finally block removes it along with
            // the other work files.
            val keystore = copyAsset(KEYSTORE_ASSET, File(work, "debug.p12"))
            // Falls back to filesDir/apks when getExternalFilesDir returns null, for example when
            // external storage is unavailable.
            val dir = (context.getExternalFilesDir("apks") ?: File(context.filesDir, "apks")).apply { mkdirs() }
            // Locale.US keeps the digits ASCII. The stamp has one-second resolution, so two packs
            // of the same name within one second produce the same file name.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            // For example, appName "My Shop!" becomes "My_Shop__<stamp>.apk".
            val fileName = "${safeFileName(request.appName)}_$stamp.apk"
            val apk = File(dir, fileName)
            ApkSignerHelper.signWithDebugKeystore(aligned, apk, keystore)
            return PackResult(Uri.fromFile(apk), apk.absolutePath, packageName, fileName, apk.length())
        } finally {
            work.deleteRecursively()
        }
    }

    private fun copyAsset(name: String, target: File): File {
        context.assets.open(name).use { input -> target.outputStream().use { input.copyTo(it) } }
        return target
    }

    companion object {
        // The template's manifest carries these strings (see template/AndroidManifest.xml).
        const val PLACEHOLDER_PACKAGE = "com.prinedor.placeholder.app"
        const val PLACEHOLDER_LABEL = "PRINEDOR_PLACEHOLDER_LABEL"
        const val PLACEHOLDER_URL = "https://placeholder.prinedor.invalid/PRINEDOR_PLACEHOLDER_URL"
        private const val TEMPLATE_ASSET = "template.apk"
        private const val KEYSTORE_ASSET = "debug.p12"

        /**
         * The URL's host reversed, e.g. "https://www.example.com/x" gives "com.example.www". Each
         * segment keeps [a-z0-9_] and starts with a letter; fewer than two segments fall back to a
         * hash of the URL.
         */
        fun packageNameFor(url: String): String {
            val segments = (Uri.parse(url).host ?: "").lowercase(Locale.US).split('.')
                .filter { it.isNotEmpty() }
                .reversed()
                .map { it.replace(Regex("[^a-z0-9_]"), "_") }
                .map { if (it[0] in 'a'..'z') it else "p$it" }
            // A host with a single label, such as "localhost", or a URL with no host at all,
            // reaches the fallback.
            if (segments.size >= 2) return segments.joinToString(".")
            // The same URL always yields the same name. A negative hashCode prints as eight hex
            // digits, its two's-complement form.
            return "com.prinedor.app.p" + Integer.toHexString(url.hashCode())
        }

        /**
         * Keeps letters and digits of any script, plus '.', '_' and '-', then truncates to 64
         * characters. An empty name leaves the file name starting with "_".
         */
        private fun safeFileName(name: String): String =
            name.replace(Regex("[^\\p{L}\\p{N}._-]"), "_").take(64)
    }
}
