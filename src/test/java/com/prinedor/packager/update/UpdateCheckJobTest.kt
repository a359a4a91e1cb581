/*
 * Drives the update check end to end by launching HomeActivity under Robolectric against a local
 * HTTP server whose JSON reply each test sets through body. Every request path is recorded in
 * hits, so a test can wait for the fetch before asserting that no dialog appeared. Results arrive
 * asynchronously, so waits poll while idling the main looper.
 */
package com.prinedor.packager.update

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.prinedor.packager.HomeActivity
import com.prinedor.packager.ProfileActivity
import com.prinedor.packager.R
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateCheckJobTest {
    private val hits = CopyOnWriteArrayList<String>()
    /**
     * Volatile because the server thread reads it while tests rewrite it between launches.
     */
    @Volatile private var body = ""
    /**
     * A zip holding only a zero-filled classes.dex, which the test expects to be rejected as a
     * package or signature mismatch.
     */
    private val apk = ByteArrayOutputStream().also { b ->
        ZipOutputStream(b).use { it.putNextEntry(ZipEntry("classes.dex")); it.write(ByteArray(64)) }
    }.toByteArray()
    /**
     * Port 0 takes a free port, which is read back into base.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            hits += ex.requestURI.path
            val bytes = if (ex.requestURI.path == "/app.apk") apk else body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    /**
     * Each launch in a test queries the local server through this property.
     */
    @Before fun setUp() { System.setProperty("packager.updateUrl", "$base/update.json") }

    @After fun tearDown() {
        server.stop(0)
        System.setProperty("packager.updateUrl", "http://localhost:9/update.json")
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** Idles the main looper until [until] holds or [ms] pass; returns whether it held. */
    private fun loop(ms: Long, until: () -> Boolean = { false }): Boolean {
        // With the default condition nothing ever holds, so the call idles for the full time and
        // returns false.
        val end = System.currentTimeMillis() + ms
        while (!until()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return true
    }

    private fun nextDialog(prev: Dialog? = null): AlertDialog {
        // getLatestDialog keeps returning the last dialog even after dismissal, so a new one is
        // detected by identity against prev.
        assertTrue(loop(10_000) { ShadowDialog.getLatestDialog().let { it != null && it !== prev } })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun newVersionShowsUpdateDialogAndRejectsForeignApk() {
        body = """{"version":"2.0","force":false,"updateLink":"$base/app.apk","zh":{"uptips":"新版"},"en":{"uptips":"new"}}"""
        val a = home()
        val soft = nextDialog()
        assertEquals(a.getString(R.string.update_title), soft.text(androidx.appcompat.R.id.alertTitle))
        // The zh uptips is shown because zh is the default locale tag.
        assertEquals("新版", soft.text(android.R.id.message))
        assertEquals(a.getString(R.string.cancel), soft.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        soft.onBackPressed()
        assertFalse(soft.isShowing)

        body = body.replace("\"force\":false", "\"force\":true")
        val b = home()
        val forced = nextDialog(soft)
        // A forced update hides cancel and ignores back.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        forced.onBackPressed()
        assertTrue(forced.isShowing)

        // Confirming downloads /app.apk. The failed check must show a toast, delete
        // app_update.apk, close the dialog and start no installer.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(loop(10_000) { ShadowToast.getTextOfLatestToast() != null })
        assertTrue("/app.apk" in hits)
        assertEquals(b.getString(R.string.update_download_failed, "package or signature mismatch"),
            ShadowToast.getTextOfLatestToast())
        assertFalse(File(b.cacheDir, "app_update.apk").exists())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun sameVersionShowsNoteOnceUnlessRepeatAndOpensLink() {
        body = """{"version":"1.0.1","noteShow":true,"zh":{"note":"公告","noteLink":"https://example.com/n"},"en":{"note":"notice"}}"""
        home()
        val note = nextDialog()
        assertEquals("公告", note.text(android.R.id.message))
        note.dismiss()

        home()
        // After the second fetch plus 300 ms, the same dialog is still the latest, so an already
        // seen note is not shown again.
        assertTrue(loop(10_000) { hits.size == 2 })
        loop(300)
        assertSame(note, ShadowDialog.getLatestDialog())

        // noteRepeat makes the note show again even though it was seen.
        body = body.replace("\"noteShow\"", "\"noteRepeat\":true,\"noteShow\"")
        val a = home()
        val again = nextDialog(note)
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.com/n"), started.data)
    }

    @Test
    fun badJsonOrUnreachableServerShowsNothing() {
        body = "not json"
        home()
        assertTrue(loop(10_000) { hits.size == 1 })
        loop(300)
        // With the server stopped, the next launch's fetch fails outright.
        server.stop(0)
        val a = home()
        loop(300)
        assertNull(ShadowDialog.getLatestDialog())
        // The screen stays usable after the failed checks.
        a.findViewById<View>(R.id.btnAvatar).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }
}
