/*
 * Runs a one-time startup check: a single-thread executor fetches a JSON body over HTTP, parses it
 * into UpdateInfo, and posts the result to the main thread. If the published version differs from
 * the installed versionName, an update dialog appears; otherwise a note dialog may appear, with
 * repeats suppressed by a fingerprint kept in PrefsUtils. Confirming the update downloads the APK
 * to the cache directory on the same executor, checks its package name and signing certificates
 * against this app, and hands it to the system installer through a FileProvider URI. HTTP and file
 * work run only on the executor; dialogs and toasts run only through mainHandler.
 */
package com.prinedor.packager.update

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.prinedor.packager.BuildConfig
import com.prinedor.packager.R
import com.prinedor.packager.utils.PrefsUtils

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Loads update.json, compares versionName, shows update / note dialogs, downloads the APK via HttpURLConnection and launches the installer.
 * On-screen text is resolved from [UpdateInfo.contentFor] using the app locale ([PrefsUtils.getLocaleTag]).
 */
class UpdateChecker(private val activity: Activity) {

    /**
     * Timeouts are in milliseconds; the fixed file name means each download overwrites the
     * previous APK in the cache directory.
     */
    companion object {
        private const val UPDATE_APK_NAME = "app_update.apk"
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val READ_TIMEOUT_MS = 60_000

        /**
         * Blocking GET that returns the whole body as text; any status outside 2xx throws with the
         * code in its message, so callers handle HTTP errors in the same catch as network errors.
         */
        private fun fetchText(url: String): String {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.requestMethod = "GET"
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect ends with its 3xx code and fails the check below.
            conn.instanceFollowRedirects = true
            try {
                val code = conn.responseCode
                if (code !in 200..299) {
                    throw IllegalStateException("HTTP $code")
                }
                return conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Runs in finally so the connection is released whether reading succeeds or
                // throws.
                conn.disconnect()
            }
        }

        /**
         * Same request setup and 2xx rule as fetchText, but streams the body straight into dest,
         * replacing its earlier content.
         */
        private fun downloadToFile(url: String, dest: File) {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.requestMethod = "GET"
            conn.instanceFollowRedirects = true
            try {
                val code = conn.responseCode
                if (code !in 200..299) {
                    throw IllegalStateException("HTTP $code")
                }
                conn.inputStream.use { input ->
                    FileOutputStream(dest).use { out ->
                        input.copyTo(out)
                    }
                }
            } finally {
                conn.disconnect()
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread means the startup fetch and any later download run one after another, never
     * at once.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val started = AtomicBoolean(false)

    /**
     * Safe to call multiple times; only runs once.
     */
    fun checkOnStartup() {
        // The atomic flip lets only the first caller proceed, across threads too; later calls
        // return even if that first check failed.
        if (!started.compareAndSet(false, true)) return
        // The system property packager.updateUrl, when set, points the check elsewhere (a local server).
        val url = (System.getProperty("packager.updateUrl") ?: BuildConfig.UPDATE_JSON_URL).trim()
        // A blank URL disables the check entirely.
        if (url.isEmpty()) return

        executor.execute {
            try {
                val raw = fetchText(url)
                val info = UpdateInfo.parse(raw)
                // handleInfo builds dialogs, so it must run on the main looper rather than the
                // executor thread.
                mainHandler.post { handleInfo(info) }
            } catch (_: Exception) {
                /* silent: no network / parse errors */
            }
        }
    }

    private fun handleInfo(info: UpdateInfo) {
        // The post can arrive after the activity started closing; skipping avoids showing a dialog
        // on a finishing window.
        if (activity.isFinishing) return
        val current = currentVersionName()
        // Any difference prompts, not only a newer version: installed "1.2.0" with remote "1.1.9"
        // still shows the dialog. A blank remote version skips the update, and the note is shown
        // only when no update dialog is.
        if (info.version.isNotBlank() && info.version != current) {
            showUpdateDialog(info)
            return
        }
        maybeShowNote(info)
    }

    private fun showUpdateDialog(info: UpdateInfo) {
        val tag = PrefsUtils.getLocaleTag(activity)
        // Locale text first, with its fallback block; if still blank, a generic string formatted
        // with the version.
        val tips = info.contentFor(tag).uptips.ifBlank {
            activity.getString(R.string.update_available_fallback, info.version)
        }
        // A forced update blocks Back, outside touches and the cancel button, leaving confirm as
        // the only way out.
        val canCancel = !info.force
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.update_title)
            .setMessage(tips)
            .setCancelable(canCancel)
            .setPositiveButton(R.string.confirm) { _, _ ->
                startDownloadAndInstall(info)
            }
        if (!info.force) {
            builder.setNegativeButton(R.string.cancel, null)
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(!info.force)
        dialog.show()
    }

    private fun maybeShowNote(info: UpdateInfo) {
        if (!info.noteShow) return
        val tag = PrefsUtils.getLocaleTag(activity)
        val content = info.contentFor(tag)
        val noteText = content.note
        if (noteText.isBlank()) return

        // With repeats off, the fingerprint is compared with the stored one: version "2.0" and
        // note "Hi" give "2.0|Hi", shown once. The key is saved before the dialog opens, so
        // dismissing it still counts as shown.
        if (!info.noteRepeat) {
            val fp = info.noteFingerprint(tag)
            if (fp == PrefsUtils.getLastShownNoteKey(activity)) return
            PrefsUtils.setLastShownNoteKey(activity, fp)
        }

        AlertDialog.Builder(activity)
            .setTitle(R.string.note_title)
            .setMessage(noteText)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val link = content.noteLink.trim()
                // A blank link makes confirm just close the dialog.
                if (link.isNotEmpty()) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        toast(
                            activity.getString(
                                R.string.note_open_link_failed,
                                e.message ?: "",
                            ),
                        )
                    }
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun startDownloadAndInstall(info: UpdateInfo) {
        val url = info.updateLink.trim()
        if (url.isEmpty()) {
            toast(activity.getString(R.string.update_download_failed, "empty link"))
            return
        }

        // Not cancellable so it stays up for the whole download; both the success and failure
        // posts dismiss it.
        val progress = AlertDialog.Builder(activity)
            .setTitle(R.string.update_title)
            .setMessage(R.string.update_downloading)
            .setCancelable(false)
            .create()
        progress.show()

        executor.execute {
            try {
                val dest = File(activity.cacheDir, UPDATE_APK_NAME)
                downloadToFile(url, dest)
                // A file that fails the package or certificate match is deleted before throwing,
                // and the message reaches the failure toast.
                if (!isSignedLikeThisApp(dest)) {
                    dest.delete()
                    throw IllegalStateException("package or signature mismatch")
                }

                mainHandler.post {
                    progress.dismiss()
                    // The progress dialog is dismissed before this check so it never stays open.
                    if (activity.isFinishing) return@post
                    installApk(dest)
                }
            } catch (e: Exception) {
                mainHandler.post {
                    progress.dismiss()
                    // Falls back to toString when the exception carries no message.
                    toast(activity.getString(R.string.update_download_failed, e.message ?: e.toString()))
                }
            }
        }
    }

    private fun installApk(file: File) {
        if (!file.exists()) {
            toast(activity.getString(R.string.apk_missing))
            return
        }
        // getUriForFile throws IllegalArgumentException when no provider with this authority is
        // set up to share the cache directory.
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            file,
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI; NEW_TASK starts it in its
            // own task.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }

    /**
     * True only when the archive's package name equals this app's and its certificates match the
     * installed ones; any exception gives false.
     */
    private fun isSignedLikeThisApp(apk: File): Boolean {
        val pm = activity.packageManager
        val own = activity.packageName
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val archive = pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNING_CERTIFICATES)
                    ?: return false
                if (archive.packageName != own) return false
                val signers = archive.signingInfo?.apkContentsSigners ?: return false
                // Every content signer must be a certificate of the installed package; an empty
                // signer list fails.
                signers.isNotEmpty() && signers.all {
                    pm.hasSigningCertificate(own, it.toByteArray(), PackageManager.CERT_INPUT_RAW_X509)
                }
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNATURES)
                    ?: return false
                if (archive.packageName != own) return false
                @Suppress("DEPRECATION")
                val installed = pm.getPackageInfo(own, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                val archiveSignatures = archive.signatures?.map { it.toCharsString() }?.toSet() ?: return false
                @Suppress("DEPRECATION")
                val installedSignatures = installed.signatures?.map { it.toCharsString() }?.toSet() ?: return false
                // Both sets of signature strings must be equal and non-empty.
                archiveSignatures.isNotEmpty() && archiveSignatures == installedSignatures
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * An empty result, on lookup failure or a null versionName, differs from any non-blank remote
     * version and so prompts an update.
     */
    private fun currentVersionName(): String {
        return try {
            val pm = activity.packageManager
            val pi = pm.getPackageInfo(activity.packageName, 0)
            pi.versionName ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Every caller runs on the main thread, from button handlers or mainHandler posts.
     */
    private fun toast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
