/*
 * Checks that IconProcessor shrinks oversized images by power-of-two sampling on load and renders
 * launcher mipmaps. Robolectric runs with native graphics, so the bitmaps are really encoded to
 * PNG and decoded again.
 */
package com.prinedor.packager.apk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IconProcessorTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun largeImagesAreSampledByPowersOfTwo() {
        val file = File(tmp.root, "big.png")
        IconProcessor.savePng(Bitmap.createBitmap(3000, 1200, Bitmap.Config.ARGB_8888), file)
        // Under the default limit the 3000-pixel side is divided by 4, giving 750, so that limit
        // is below 1500. With maxSide 1500, a factor of 2 already fits.
        assertEquals(750, IconProcessor.loadBitmap(file.path).width)
        assertEquals(1500, IconProcessor.loadBitmap(file.path, maxSide = 1500).width)
        IconProcessor.savePng(Bitmap.createBitmap(1024, 10, Bitmap.Config.ARGB_8888), file)
        // A 1024-pixel side is kept whole, so the default limit is at least 1024.
        assertEquals(1024, IconProcessor.loadBitmap(file.path).width)
    }

    @Test
    fun mipmapsComeAtFiveDensities() {
        val source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The 300x200 source gives square PNGs keyed res/mipmap-<density>-v4/ic_launcher.png. The
        // pixel check shows the colour survives, and the isRecycled check shows the caller's
        // bitmap stays usable.
        val pngs = IconProcessor.generateMipmapPngs(source)
        assertEquals(
            mapOf("mdpi" to 48, "hdpi" to 72, "xhdpi" to 96, "xxhdpi" to 144, "xxxhdpi" to 192),
            pngs.mapKeys { it.key.removePrefix("res/mipmap-").removeSuffix("-v4/ic_launcher.png") }
                .mapValues { (_, png) -> BitmapFactory.decodeByteArray(png, 0, png.size).also { assertEquals(it.width, it.height) }.width },
        )
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(pngs.values.first(), 0, pngs.values.first().size).getPixel(5, 5))
        assert(!source.isRecycled)
    }
}
