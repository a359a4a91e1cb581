/*
 * Keeps a pack history per project as BuildRecord entries, one JSON file per project id under
 * filesDir/history. addFromPack prepends the new record, so the file order is newest first, and
 * every change rewrites the whole file. saveToDownloads copies a recorded APK, opened through its
 * stored Uri string, into the public Downloads folder. It uses MediaStore on Android 10 and newer,
 * and a direct file write on older versions. formatSize turns byte counts into short display
 * strings.
 */
package com.prinedor.packager.project

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.prinedor.packager.utils.FileTypeUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID

/** Pack history per project, newest first, as a JSON array in filesDir/history/<projectId>.json. */
class BuildHistoryRepository(private val context: Context) {

    private val dir = File(context.filesDir, "history")

    private fun file(projectId: String) = File(dir, "$projectId.json")

    /**
     * fileType is the storage key FileTypeUtils derives from the file name. createdAt is the
     * current epoch time in milliseconds.
     */
    fun addFromPack(projectId: String, apkUri: Uri, fileName: String, displayPath: String, sizeBytes: Long) {
        val record = BuildRecord(
            id = UUID.randomUUID().toString(),
            fileName = fileName,
            fileType = FileTypeUtils.storageKey(FileTypeUtils.fromFileName(fileName)),
            createdAt = System.currentTimeMillis(),
            sizeBytes = sizeBytes,
            apkUri = apkUri.toString(),
            displayPath = displayPath
        )
        // Putting the new record before the stored list is what keeps newest-first order.
        write(projectId, listOf(record) + list(projectId))
    }

    /**
     * Every field is required: a record missing any key makes getString or getLong throw a
     * JSONException for the whole list.
     */
    fun list(projectId: String): List<BuildRecord> {
        val f = file(projectId)
        if (!f.exists()) return emptyList()
        val arr = JSONArray(f.readText())
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            BuildRecord(
                o.getString("id"), o.getString("fileName"), o.getString("fileType"),
                o.getLong("createdAt"), o.getLong("sizeBytes"), o.getString("apkUri"), o.getString("displayPath")
            )
        }
    }

    /**
     * An unknown recordId rewrites the list unchanged; a missing file is written as an empty
     * array.
     */
    fun delete(projectId: String, recordId: String) {
        write(projectId, list(projectId).filter { it.id != recordId })
    }

    /**
     * After this, list() returns an empty list until the next addFromPack recreates the file.
     */
    fun deleteAll(projectId: String) {
        file(projectId).delete()
    }

    /** Copies the record's APK into the public Downloads folder; throws when it can't. */
    fun saveToDownloads(record: BuildRecord) {
        val resolver = context.contentResolver
        // A null stream is turned into an IOException that names the file.
        val input = resolver.openInputStream(Uri.parse(record.apkUri))
            ?: throw IOException("Cannot open ${record.fileName}")
        input.use { src ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, record.fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.android.package-archive")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                // RELATIVE_PATH places the row in the Downloads folder; a null insert result
                // becomes an IOException.
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    ?: throw IOException("Cannot create ${record.fileName} in Downloads")
                val out = resolver.openOutputStream(uri)
                    ?: throw IOException("Cannot write ${record.fileName} to Downloads")
                out.use { src.copyTo(it) }
            } else {
                // Before Android 10, the APK is written straight into the public Downloads folder,
                // overwriting any file there with the same name.
                @Suppress("DEPRECATION")
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                downloads.mkdirs()
                File(downloads, record.fileName).outputStream().use { src.copyTo(it) }
            }
        }
    }

    /**
     * Worked examples: 1023 gives "1023 B" and 1536 gives "1.5 KB". The loop stops at GB, so 5 TB
     * gives "5120.0 GB".
     */
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = listOf("KB", "MB", "GB")
        var value = bytes / 1024.0
        var i = 0
        while (value >= 1024 && i < units.size - 1) { value /= 1024; i++ }
        return String.format(Locale.US, "%.1f %s", value, units[i])
    }

    /**
     * mkdirs comes first because the history folder does not exist until the first write.
     */
    private fun write(projectId: String, records: List<BuildRecord>) {
        dir.mkdirs()
        file(projectId).writeText(JSONArray(records.map {
            JSONObject().put("id", it.id).put("fileName", it.fileName).put("fileType", it.fileType)
                .put("createdAt", it.createdAt).put("sizeBytes", it.sizeBytes)
                .put("apkUri", it.apkUri).put("displayPath", it.displayPath)
        }).toString())
    }
}
