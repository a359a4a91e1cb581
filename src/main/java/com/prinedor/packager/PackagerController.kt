/*
 * Collects a URL and app name from a Host, checks them, and runs APK packaging through ApkPackager
 * on one background thread. Progress, success and error are posted back to the Host on the main
 * thread. An AtomicBoolean blocks a second pack while one is running; startPack sets it, and only
 * the main-thread callback that reports the outcome clears it. Icon picks are decoded and saved as
 * a preview on the same executor, so they queue behind any running pack. installApk turns a
 * finished APK's URI into an install intent.
 */
package com.prinedor.packager

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.prinedor.packager.apk.ApkPackager
import com.prinedor.packager.apk.IconProcessor
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Controller that bridges UI events to local APK packaging work.
 */
class PackagerController(private val context: Context, private val host: Host) {
    /**
     * The controller posts every progress, success, error and icon-preview callback through the
     * main-thread handler; getIconBitmap is read on the executor thread inside startPack.
     */
    interface Host {
        fun getUrl(): String
        fun getAppName(): String
        fun getIconBitmap(): Bitmap?
        fun onPackProgress(message: String)
        fun onPackSuccess(apkUri: String, displayPath: String, packageName: String, fileName: String, sizeBytes: Long)
        fun onPackError(message: String)
        fun setIconPreview(bitmap: Bitmap, path: String)
        fun requestPickIcon()
        fun showMessage(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so packs and icon loads run one at a time, in the order they were
     * submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Stays true from a successful compareAndSet in startPack until the result callback runs on
     * the main thread.
     */
    private val packing = AtomicBoolean(false)

    fun onPackClicked() {
        // Cheap early exit for a click during a pack; startPack repeats the check atomically.
        if (packing.get()) {
            return
        }
        val urlRaw = host.getUrl().trim()
        val name = host.getAppName().trim()
        if (urlRaw.isEmpty()) {
            host.showMessage(context.getString(R.string.url_required))
            return
        }
        if (name.isEmpty()) {
            host.showMessage(context.getString(R.string.name_required))
            return
        }
        startPack(normalizeUrl(urlRaw), name)
    }

    fun onIconPicked(uri: Uri, targetDir: File) {
        executor.execute {
            try {
                // Decoding and saving run off the main thread; only the preview update is posted
                // back. An exception from either step is shown with its message, or its toString
                // when the message is null.
                val bitmap = IconProcessor.loadBitmap(context, uri)
                val preview = IconProcessor.savePreview(bitmap, targetDir)
                mainHandler.post { host.setIconPreview(bitmap, preview.absolutePath) }
            } catch (e: Exception) {
                mainHandler.post { host.showMessage(context.getString(R.string.icon_read_failed, e.message ?: e.toString())) }
            }
        }
    }

    fun installApk(uriString: String) {
        var uri = Uri.parse(uriString)
        // A file: URI is rewritten to a content URI under this app's FileProvider authority
        // (package name plus .fileprovider), so the read grant below applies to it; other schemes
        // pass through unchanged.
        if ("file" == uri.scheme) {
            // Falls back to the whole string when the parsed URI has no path.
            val file = File(uri.path ?: uriString)
            if (!file.exists()) {
                host.showMessage(context.getString(R.string.apk_missing))
                return
            }
            uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Needed to start an activity from a Context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun startPack(url: String, appName: String) {
        // The atomic check-and-set lets only one of two racing calls start; the other returns
        // silently.
        if (!packing.compareAndSet(false, true)) {
            return
        }
        mainHandler.post { host.onPackProgress(context.getString(R.string.packing)) }
        executor.execute {
            try {
                val packager = ApkPackager(context)
                // A null icon bitmap from the Host is passed into the request as is.
                val result = packager.pack(ApkPackager.PackRequest(url, appName, host.getIconBitmap()), object : ApkPackager.ProgressListener {
                    override fun onProgress(message: String) {
                        // Each message is posted separately, so the Host receives them in order on
                        // the main thread.
                        mainHandler.post { host.onPackProgress(message) }
                    }
                })
                mainHandler.post {
                    // The flag is cleared on the main thread right before the Host is told the
                    // outcome, so the next click it handles can start a new pack.
                    packing.set(false)
                    host.onPackSuccess(result.apkUri.toString(), result.displayPath, result.packageName, result.fileName, result.sizeBytes)
                }
            } catch (e: Exception) {
                mainHandler.post {
                    packing.set(false)
                    host.onPackError(e.message ?: e.toString())
                }
            }
        }
    }

    companion object {
        fun normalizeUrl(raw: String): String {
            var url = raw.trim()
            if (url.isNotEmpty() && !url.startsWith("http://", ignoreCase = true) &&
                !url.startsWith("https://", ignoreCase = true)) {
                url = "https://$url"
            }
            return url
        }
    }
}
