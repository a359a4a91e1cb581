/*
 * Drives the icon flow end to end under Robolectric. The editor asks for media access and opens
 * the gallery. The gallery lists images from a fake image store and can filter them by album. The
 * crop screen hands back a 512-pixel PNG through the app's FileProvider, and that result is passed
 * back step by step until it reaches the editor. Each test builds its activities by hand and
 * forwards results with receiveResult, so the order of starts and answers mirrors what the system
 * would do. waitUntil bridges image loading that happens away from the paused main looper.
 */
package com.prinedor.packager

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Images.Media
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.prinedor.packager.common.CropImageView
import com.prinedor.packager.project.AppProjectRepository
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IconJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri1 = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "1")
    private val uri2 = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "2")
    /**
     * Prefix of the extra names under which the platform's permission request intent carries the
     * requested names and, in the reply, the grant results.
     */
    private val permExtra = "android.content.pm.extra.REQUEST_PERMISSIONS_"

    /** The device's image store: image 1 (older, album Camera) and 2 (newer, album Shots). */
    class Store : ContentProvider() {
        lateinit var png: File
        /**
         * Row columns match the cursor built in query: id, album id, album name, date added; by
         * date added, image 2 is the newer one.
         */
        private val rows = listOf(arrayOf<Any>(1L, "b1", "Camera", 100L), arrayOf<Any>(2L, "b2", "Shots", 200L))
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, sel: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED)).apply {
                // Only a null selection or the exact album selection matches; any other selection
                // yields no rows. Example: "bucket_id=?" with args ["b1"] keeps only image 1.
                rows.filter { sel == null || sel == "${Media.BUCKET_ID}=?" && it[1] == args!![0] }
                    .let { r -> if (sort == "${Media.DATE_ADDED} DESC") r.sortedByDescending { it[3] as Long } else r }
                    .forEach { addRow(it) }
            }
        /**
         * Every image URI reads the same PNG, so whichever image is picked, the crop sees the
         * three-band picture.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    }

    /** 800x400: red left quarter, green centre half, blue right quarter. */
    private fun image() = Bitmap.createBitmap(IntArray(800 * 400) {
        // Colour depends only on the column: x 0–199 red, 200–599 green, 600–799 blue, on every
        // row.
        when (it % 800) { in 0..199 -> Color.RED; in 600..799 -> Color.BLUE; else -> Color.GREEN }
    }, 800, 400, Bitmap.Config.ARGB_8888)

    @Before
    fun registerStore() {
        // Written into filesDir for each test so that the store's openFile has a real file to hand
        // out.
        val png = File(app.filesDir, "device.png").apply { outputStream().use { image().compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Registers the fake store under the "media" authority that MediaStore URIs such as uri1
        // resolve to.
        Robolectric.buildContentProvider(Store::class.java).create("media").get().png = png
        // Android installs the app's providers at process start; this refreshes FileProvider's static roots for this test's cacheDir.
        app.contentResolver.acquireContentProviderClient("com.prinedor.packager.fileprovider")!!.close()
    }

    /**
     * Gives up after 10 s of real time. Each round sleeps 20 ms so work on other threads can
     * progress, then advances the paused main looper 20 ms so posted and delayed UI work runs. The
     * latest toast goes into the failure message because the screens report errors that way.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Null until the grid has bound and laid out that position, which is what waitUntil polls on.
     */
    private fun cell(a: Activity, pos: Int): View? =
        a.findViewById<RecyclerView>(R.id.galleryGrid).findViewHolderForAdapterPosition(pos)?.itemView

    /** Answers the permission request the activity started, as the system's dialog would. */
    private fun answer(a: Activity, perm: String, grant: Boolean) {
        // The request shows up as a started activity, and it must name exactly this one
        // permission.
        val ask = shadowOf(a).nextStartedActivity
        assertEquals(listOf(perm), ask.getStringArrayExtra("${permExtra}NAMES")!!.toList())
        // The shadow grant comes before the reply so that any check made while the result is
        // handled already sees the permission.
        if (grant) shadowOf(app).grantPermissions(perm)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra("${permExtra}NAMES", arrayOf(perm))
            .putExtra("${permExtra}RESULTS", intArrayOf(result)))
    }

    @Test
    fun pickAnIcon() {
        val id = AppProjectRepository(app).create("Demo").id
        val edit = Robolectric.buildActivity(EditActivity::class.java, EditActivity.intent(app, id)).setup().get()
        val preview = edit.findViewById<ImageView>(R.id.iconPreview)
        // Denies the request the editor makes at setup, so the later click has to ask again.
        answer(edit, Manifest.permission.READ_MEDIA_IMAGES, false)
        preview.performClick()
        answer(edit, Manifest.permission.READ_MEDIA_IMAGES, true)
        assertEquals(IconGalleryActivity::class.java.name, shadowOf(edit).nextStartedActivityForResult.intent.component!!.className)
        // With the permission now held, a second click goes straight to the gallery; this intent
        // is the one whose result is fed back at the end.
        preview.performClick()
        val galleryIntent = shadowOf(edit).nextStartedActivityForResult.intent

        val gallery = Robolectric.buildActivity(IconGalleryActivity::class.java, galleryIntent).setup().get()
        // Position 0 is the camera cell, so images start at position 1; a bound position 2 means
        // both images are in.
        waitUntil { cell(gallery, 2) != null }
        // Tags hold image URIs, newest first: image 2 (date 200) before image 1 (date 100).
        assertEquals(listOf(uri2, uri1), (1..2).map { cell(gallery, it)!!.tag })
        gallery.findViewById<View>(R.id.btnAlbum).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf(app.getString(R.string.gallery_all_photos), "Shots", "Camera"), (0..2).map { list.adapter.getItem(it) })
        // Index 2 is the Camera album, which holds only image 1; together with the camera cell,
        // the grid then has 2 items.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        waitUntil { gallery.findViewById<RecyclerView>(R.id.galleryGrid).adapter!!.itemCount == 2 && cell(gallery, 1) != null }
        assertEquals(uri1, cell(gallery, 1)!!.tag)
        cell(gallery, 1)!!.performClick()
        val cropIntent = shadowOf(gallery).nextStartedActivityForResult.intent
        assertEquals(uri1, cropIntent.data)

        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        val select = crop.findViewById<TextView>(R.id.btnSelect)
        // Select stays disabled until the image has loaded.
        waitUntil { select.isEnabled }
        select.performClick()
        waitUntil { crop.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val result = shadowOf(crop).resultIntent
        assertEquals("com.prinedor.packager.fileprovider", result.data!!.authority)
        val png = app.contentResolver.openInputStream(result.data!!)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(listOf(512, 512), listOf(png.width, png.height))
        // Only the 400-pixel square at x 200–599, the centred one, is green edge to edge. So green
        // at x 4, 256 and 507 of the 512 output shows that the crop took the centre.
        assertEquals(listOf(Color.GREEN, Color.GREEN, Color.GREEN), listOf(4, 256, 507).map { png.getPixel(it, 256) })

        // The gallery is expected to pass the crop's result on and finish; its own result then
        // goes to the editor.
        shadowOf(gallery).receiveResult(cropIntent, Activity.RESULT_OK, result)
        assertTrue(gallery.isFinishing)
        shadowOf(edit).receiveResult(galleryIntent, Activity.RESULT_OK, shadowOf(gallery).resultIntent)
        val clear = edit.findViewById<View>(R.id.btnClearIcon)
        // The clear button turning visible marks that the editor has applied the new icon.
        waitUntil { clear.visibility == View.VISIBLE }
        val shown = (preview.drawable as BitmapDrawable).bitmap
        assertEquals(Color.GREEN, shown.getPixel(256, 256))
        // The project's saved icon file is the 512-pixel crop.
        assertEquals(512, BitmapFactory.decodeFile(AppProjectRepository(app).get(id)!!.iconPath).width)
        clear.performClick()
        assertEquals(View.GONE, clear.visibility)
        // The safe cast is there because, after clearing, the preview may hold no BitmapDrawable
        // at all.
        assertFalse((preview.drawable as? BitmapDrawable)?.bitmap === shown)
    }

    @Test
    fun takeAPhoto() {
        val controller = Robolectric.buildActivity(IconGalleryActivity::class.java).setup()
        waitUntil { cell(controller.get(), 0) != null }
        cell(controller.get(), 0)!!.performClick()
        // Clicking the camera cell must lead to a CAMERA permission request as the next started
        // activity.
        answer(controller.get(), Manifest.permission.CAMERA, true)
        val camera = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // Android recreates the gallery (rotation) while the camera app is in front.
        val gallery = controller.recreate().get()
        waitUntil { cell(gallery, 0) != null }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera is told to write into a FileProvider URI. The recreated gallery still has to
        // know that URI, because the result Intent delivered below is empty.
        val out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.prinedor.packager.fileprovider", out.authority)
        // Plays the camera app's part by writing a JPEG to that URI.
        app.contentResolver.openOutputStream(out)!!.use { image().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, Intent())
        val crop = shadowOf(gallery).nextStartedActivityForResult.intent
        assertEquals(CropImageActivity::class.java.name, crop.component!!.className)
        assertEquals(out, crop.data)

        // With activity checking on, Robolectric fails to start an intent that no declared
        // activity resolves, as when no camera app is installed; the gallery is expected to show a
        // toast instead.
        shadowOf(app).checkActivities(true)
        cell(gallery, 0)!!.performClick()
        assertEquals(app.getString(R.string.gallery_camera_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cropFollowsADragButKeepsTheFrameCovered() {
        // Laid out to 400x400 by hand, since the view is never attached to a window.
        val view = CropImageView(app).apply { layout(0, 0, 400, 400) }
        assertNull(view.getCroppedBitmap(512))
        view.setImageBitmap(image())
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // A 1000-pixel drag to the right would pull the image far past the frame's left edge, and
        // the crop is expected to stop at that edge. A 400-high square from x 0 spans red x 0–199
        // and then green, so output x 4 is red and x 507 is green.
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1100f, 100f, 0))
        val out = view.getCroppedBitmap(512)!!
        assertEquals(listOf(512, 512), listOf(out.width, out.height))
        assertEquals(listOf(Color.RED, Color.GREEN), listOf(4, 507).map { out.getPixel(it, 256) })
    }
}
