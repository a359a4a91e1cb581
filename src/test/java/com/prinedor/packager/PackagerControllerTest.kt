/*
 * Checks PackagerController's URL normalization and its guard against overlapping packs. The Host
 * returns fixed inputs and records every callback as a string, in order.
 */
package com.prinedor.packager

import android.graphics.Bitmap
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackagerControllerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Records what the controller reports; the fields stand for the editor's inputs. */
    private class Host(val urlText: String, val nameText: String) : PackagerController.Host {
        val events = mutableListOf<String>()
        override fun getUrl() = urlText
        override fun getAppName() = nameText
        override fun getIconBitmap(): Bitmap? = null
        override fun onPackProgress(message: String) { events += "progress:$message" }
        override fun onPackSuccess(apkUri: String, displayPath: String, packageName: String, fileName: String, sizeBytes: Long) { events += "success" }
        override fun onPackError(message: String) { events += "error" }
        override fun setIconPreview(bitmap: Bitmap, path: String) {}
        override fun requestPickIcon() {}
        override fun showMessage(message: String) { events += message }
    }

    @Test
    fun normalizesUrls() {
        assertEquals("https://example.com", PackagerController.normalizeUrl("  example.com "))
        assertEquals("http://a.b", PackagerController.normalizeUrl("http://a.b"))
        assertEquals("https://a.b", PackagerController.normalizeUrl("https://a.b"))
        // The scheme check ignores case, and an existing scheme is left as written.
        assertEquals("Https://a.b", PackagerController.normalizeUrl("Https://a.b"))
        assertEquals("", PackagerController.normalizeUrl("   "))
    }

    @Test
    fun aSecondClickWhilePackingStartsNothing() {
        val host = Host("example.com", "Demo")
        val controller = PackagerController(app, host)
        controller.onPackClicked()
        // The second click comes before the first pack reports anything, because the main looper
        // has not run yet.
        controller.onPackClicked()
        val deadline = System.currentTimeMillis() + 60_000
        // Waits in real time for the pack, draining the main looper so callbacks posted to it
        // arrive.
        while ("success" !in host.events && "error" !in host.events && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Exactly one "packing" progress and one terminal result show that the second click
        // started nothing.
        assertEquals(1, host.events.count { it == "progress:" + app.getString(R.string.packing) })
        assertEquals(listOf("success"), host.events.filter { it == "success" || it == "error" })
    }
}
