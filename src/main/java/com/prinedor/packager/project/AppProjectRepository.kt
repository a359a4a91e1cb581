/*
 * Persists AppProject objects as a single JSON array file, with no cache. Every read parses the
 * whole file, and every change reads the list, edits it and rewrites the whole file. Projects
 * therefore keep insertion order, and save replaces a project in its current position. Icon images
 * live in per-pick folders under filesDir/icons. delete removes a project's folder together with
 * its record.
 */
package com.prinedor.packager.project

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID

/** Stores projects, in creation order, as a JSON array in filesDir/projects.json. */
class AppProjectRepository(context: Context) {

    private val filesDir = context.filesDir
    private val file = File(filesDir, "projects.json")
    private val iconsRoot = File(filesDir, "icons")

    /**
     * A missing file means no projects. A malformed file throws a JSONException from here, and
     * from every method built on list().
     */
    fun list(): List<AppProject> {
        if (!file.exists()) return emptyList()
        val arr = JSONArray(file.readText())
        return (0 until arr.length()).map { fromJson(arr.getJSONObject(it)) }
    }

    /**
     * Reparses the file on each call, as count() does; the result is null when no project has the
     * id.
     */
    fun get(id: String): AppProject? = list().find { it.id == id }

    fun count(): Int = list().size

    /**
     * Appends to the end with a random UUID id; every other field keeps its AppProject default.
     */
    fun create(name: String): AppProject {
        val project = AppProject(id = UUID.randomUUID().toString(), name = name)
        write(list() + project)
        return project
    }

    /**
     * Upsert by id: an existing project keeps its position, and an unknown id is appended at the
     * end.
     */
    fun save(project: AppProject) {
        val all = list().toMutableList()
        val i = all.indexOfFirst { it.id == project.id }
        if (i >= 0) all[i] = project else all.add(project)
        write(all)
    }

    fun delete(id: String) {
        val all = list()
        // The icon folder is the one iconsDir() made for the project's current icon.
        all.find { it.id == id }?.iconPath?.let { File(it).parentFile }
            ?.takeIf { it.parentFile == iconsRoot }?.deleteRecursively()
        // Rewrites the file even when no project has the id, leaving the list unchanged.
        write(all.filter { it.id != id })
    }

    /** A fresh folder per call, so one project's icon pick never overwrites another's. */
    fun iconsDir(): File = File(iconsRoot, UUID.randomUUID().toString())

    private fun write(projects: List<AppProject>) {
        file.writeText(JSONArray(projects.map { toJson(it) }).toString())
    }

    private fun toJson(p: AppProject) = JSONObject()
        .put("id", p.id).put("name", p.name).put("url", p.url).put("packageId", p.packageId)
        .put("version", p.version).put("description", p.description).put("iconPath", p.iconPath)
        .put("roundIcon", p.roundIcon).put("network", p.network).put("download", p.download)
        .put("debug", p.debug).put("location", p.location).put("gallery", p.gallery)
        .put("keepScreenOn", p.keepScreenOn).put("microphone", p.microphone)
        .put("noCache", p.noCache).put("phone", p.phone).put("camera", p.camera)

    /**
     * Only "id" is required, since getString throws without it. Other strings default to "" and
     * flags to false when absent. The isNull check reads both a missing key and a JSON null as a
     * null iconPath.
     */
    private fun fromJson(o: JSONObject) = AppProject(
        id = o.getString("id"), name = o.optString("name"), url = o.optString("url"),
        packageId = o.optString("packageId"), version = o.optString("version"),
        description = o.optString("description"),
        iconPath = if (o.isNull("iconPath")) null else o.getString("iconPath"),
        roundIcon = o.optBoolean("roundIcon"), network = o.optBoolean("network"),
        download = o.optBoolean("download"), debug = o.optBoolean("debug"),
        location = o.optBoolean("location"), gallery = o.optBoolean("gallery"),
        keepScreenOn = o.optBoolean("keepScreenOn"), microphone = o.optBoolean("microphone"),
        noCache = o.optBoolean("noCache"), phone = o.optBoolean("phone"), camera = o.optBoolean("camera")
    )
}
