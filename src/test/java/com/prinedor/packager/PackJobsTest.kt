/*
 * Drives packing from the editor and from the build history screen. editor() makes a project with
 * a solid-colour icon and opens the editor on it. pack() fills the inputs and triggers the pack
 * menu item, and packed() waits for the real pack to finish, then returns the APK named by the
 * single history entry. That APK is checked with apksig, the aapt tool on the PATH and its own zip
 * entries. A fake Media provider stands in for MediaStore, so saving to Downloads can be checked
 * row by row.
 */
package com.prinedor.packager

import android.app.Activity
import android.content.*
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.*
import android.provider.MediaStore
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.apksig.ApkVerifier
import com.prinedor.packager.project.AppProjectRepository
import com.prinedor.packager.project.BuildHistoryRepository
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.*
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PackJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val colour = Color.rgb(0x33, 0x66, 0xCC)
    private lateinit var projectId: String

    class Media : ContentProvider() {
        /**
         * Rows are indexed in insert order; the index is also the ID in the returned URI and names
         * the backing file.
         */
        val rows = mutableListOf<Pair<ContentValues, File>>()
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The target collection URI is stored under "uri" so the test can check where the
            // insert went. For example, the first insert gets file dl0 and ID 0.
            rows += values!!.apply { put("uri", uri.toString()) } to File(context!!.cacheDir, "dl${rows.size}")
            return ContentUris.withAppendedId(uri, rows.size - 1L)
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(rows[ContentUris.parseId(uri).toInt()].second, ParcelFileDescriptor.parseMode(mode))
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(u: Uri) = null
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    }

    /**
     * A new repository instance on every access.
     */
    private val history get() = BuildHistoryRepository(app)
    private val looper get() = shadowOf(Looper.getMainLooper())
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun idle() = looper.idle()

    private fun editor(): EditActivity {
        // Granted up front so that the editor has no permission request pending.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES")
        // As at process start, FileProvider reads its roots for this test's folders.
        app.contentResolver.acquireContentProviderClient("com.prinedor.packager.fileprovider")!!.close()
        val repo = AppProjectRepository(app)
        val p = repo.create("Demo").apply { projectId = id }
        // A 256x256 PNG filled with colour. The packed launcher icons and the history row's icon
        // are checked against this colour.
        p.iconPath = File(app.filesDir, "icon.png").apply {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
                .compress(Bitmap.CompressFormat.PNG, 100, outputStream())
        }.path
        repo.save(p)
        return Robolectric.buildActivity(EditActivity::class.java, EditActivity.intent(app, p.id)).setup().get()
    }

    private fun menuItem(a: Activity, item: Int) {
        a.findViewById<View>(R.id.btnMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the item, as a tap on it would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /**
     * Work started by the positive button may be posted to the main looper, so the looper is
     * drained before the test checks anything.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle() }

    private fun pack(e: EditActivity, url: String, name: String): View {
        e.findViewById<TextView>(R.id.inputUrl).text = url
        e.findViewById<TextView>(R.id.inputName).text = name
        menuItem(e, R.id.action_pack_android)
        val overlay = e.findViewById<View>(R.id.packOverlay)
        // One task at a time, so the overlay is seen before a quick pack ends
        repeat(20) { if (!overlay.isShown) looper.runOneTask() }
        return overlay
    }

    private fun packed(): Pair<EditActivity, File> {
        val e = editor()
        val overlay = pack(e, "example.com/app", "Demo")
        assertTrue(overlay.isShown)
        assertTrue(e.findViewById<TextView>(R.id.packProgressText).text.isNotBlank())
        // Back while packing must not close the editor.
        e.onBackPressedDispatcher.onBackPressed()
        assertFalse(e.isFinishing)
        val deadline = System.currentTimeMillis() + 60_000
        // Waits up to 60 s of real time because packing runs off the main thread; each round
        // drains whatever the pack posted.
        while (overlay.isShown && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(e.getString(R.string.pack_success_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
        // Exactly one history entry must exist; its displayPath is the APK on disk, and the
        // success message has to name it.
        val file = File(history.list(projectId).single().displayPath)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.contains(file.path))
        return e to file
    }

    /**
     * Reads only standard output, so aapt must be found on the PATH.
     */
    private fun aapt(vararg a: String) = ProcessBuilder(listOf("aapt", "dump", *a)).start().inputStream.reader().readText()

    @Test
    fun packAndroidGivesSignedApkWithNameUrlAndIcon() {
        val file = packed().second
        assertTrue(ApkVerifier.Builder(file).build().verify().isVerified)
        val badging = aapt("badging", file.path)
        // The package name comes from the URL's host reversed, so "example.com/app" gives
        // com.example; on failure, the message is the full badging dump.
        assertTrue(badging, badging.contains("package: name='com.example'") && badging.contains("application-label:'Demo'"))
        assertTrue(aapt("xmltree", file.path, "AndroidManifest.xml").contains("\"https://example.com/app\""))
        ZipFile(file).use { zip ->
            for ((d, size) in listOf("mdpi" to 48, "hdpi" to 72, "xhdpi" to 96, "xxhdpi" to 144, "xxxhdpi" to 192)) {
                val png = BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry("res/mipmap-$d-v4/ic_launcher.png")))
                assertEquals(size, png.width)
                assertEquals(colour, png.getPixel(size / 2, size / 2))
            }
        }
    }

    @Test
    fun emptyUrlOrNamePacksNothing() {
        val e = editor()
        // A URL of one space counts as empty, so blanks are trimmed before the check; each case
        // expects its own toast.
        for ((url, name, msg) in listOf(Triple(" ", "Demo", R.string.url_required), Triple("example.com", "", R.string.name_required))) {
            assertFalse(pack(e, url, name).isShown)
            assertEquals(e.getString(msg), toast())
        }
        // Neither invalid case may write an APK.
        assertTrue(app.getExternalFilesDir("apks")!!.list().isNullOrEmpty())
    }

    @Test
    fun installStartsThePackageInstaller() {
        val (e, file) = packed()
        confirm()
        val i = shadowOf(e).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        // The APK is shared through the FileProvider with a read grant, not as a file path.
        assertEquals("content://com.prinedor.packager.fileprovider", "${i.data!!.scheme}://${i.data!!.authority}")
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        file.delete()
        // The success dialog is still the latest one, so confirming again retries the install
        // after the file is gone.
        confirm()
        assertEquals(e.getString(R.string.apk_missing), toast())
        assertNull(shadowOf(e).nextStartedActivity)
    }

    @Test
    fun packHistoryListsSavesAndDeletes() {
        // Registered under MediaStore.AUTHORITY so that MediaStore.Downloads URIs reach it.
        val media = Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val e = editor()
        menuItem(e, R.id.action_pack_history)
        val intent = shadowOf(e).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, intent.component!!.className)
        var h = Robolectric.buildActivity(HistoryActivity::class.java, intent).setup().get()
        // takeIf turns a hidden empty text into null, which fails the assertion.
        assertEquals(h.getString(R.string.empty_history), h.findViewById<TextView>(R.id.emptyText).takeIf { it.isShown }?.text)

        // Byte i holds i truncated to a byte, so the copy check catches reordered or missing
        // bytes.
        val files = listOf("old" to 2048, "new" to 3000).map { (n, size) -> File(app.filesDir, "$n.apk").apply { writeBytes(ByteArray(size) { it.toByte() }) } }
        // The 5 ms pause gives the two entries distinct times, so "new" sorts first.
        for (f in files) { history.addFromPack(projectId, Uri.fromFile(f), f.name, f.path, f.length()); Thread.sleep(5) }
        // Built again so that the list loads the two new entries.
        h = Robolectric.buildActivity(HistoryActivity::class.java, intent).setup().get()
        val list = h.findViewById<RecyclerView>(R.id.historyList)
        fun rows(id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
        val today = SimpleDateFormat("yyyy/MM/dd").format(Date())
        assertEquals(listOf("new.apk", "old.apk"), rows(R.id.nameText))
        // 3000 / 1024 ≈ 2.93 shows as 2.9 KB and 2048 / 1024 as 2.0 KB, with one decimal place.
        assertEquals(listOf("$today | 2.9 KB", "$today | 2.0 KB"), rows(R.id.metaText))
        assertEquals(h.getString(R.string.type_android), rows(R.id.typeText)[0])
        assertEquals(colour, (list.getChildAt(0).findViewById<ImageView>(R.id.iconView).drawable as BitmapDrawable).bitmap.getPixel(0, 0))

        // Acts on row 0, the newest entry, and returns false without clicking when the item is
        // disabled.
        fun longPress(item: Int) = list.getChildAt(0).performLongClick().let { ShadowPopupMenu.getLatestPopupMenu() }
            .let { it.menu.findItem(item).isEnabled && shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(item)) }
        // Item 1 saves the APK to Downloads.
        assertTrue(longPress(1))
        assertEquals(h.getString(R.string.downloaded), toast())
        val (values, copy) = media.rows.single()
        // The insert targeted the Downloads collection, with the file's name and the Download
        // folder as relative path.
        assertEquals(listOf("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}", "new.apk", Environment.DIRECTORY_DOWNLOADS),
            listOf("uri", MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH).map(values::getAsString))
        assertArrayEquals(files[1].readBytes(), copy.readBytes())
        assertFalse(longPress(2))
        // Item 3 deletes after the confirm dialog, and the list updates without the activity being
        // rebuilt.
        assertTrue(longPress(3))
        confirm()
        assertEquals(listOf("old.apk"), history.list(projectId).map { it.fileName })
        assertEquals(listOf("old.apk"), rows(R.id.nameText))

        files[0].delete()
        longPress(1)
        // With its file gone, the save fails with a message naming the file.
        assertTrue(toast().contains("old.apk"))
        menuItem(h, R.id.action_delete_all)
        confirm()
        assertTrue(history.list(projectId).isEmpty())
        assertTrue(h.findViewById<View>(R.id.emptyText).isShown)
    }
}
