/*
 * Checks that ZipAligner.align drops signature files, copies every other entry byte for byte, and
 * starts stored entry data on alignment boundaries. The input mixes one stored entry with deflated
 * ones. The output is read back through ZipFile for names and contents, then scanned raw for data
 * offsets.
 */
package com.prinedor.packager.apk

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ZipAlignerTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * CERT.SF must be dropped, but META-INF/services/a.B, also under META-INF, must survive.
     */
    private val contents = mapOf(
        "AndroidManifest.xml" to ByteArray(301) { it.toByte() },
        "res/a.png" to ByteArray(77) { 7 },
        "resources.arsc" to ByteArray(123) { 3 },
        "lib/arm64-v8a/libx.so" to ByteArray(999) { 9 },
        "META-INF/CERT.SF" to ByteArray(10),
        "META-INF/services/a.B" to ByteArray(5) { 5 },
    )

    @Test
    fun alignsStoredEntriesDropsSignaturesAndKeepsContents() {
        val input = tmp.newFile("in.apk")
        ZipOutputStream(input.outputStream()).use { zip ->
            contents.forEach { (name, data) ->
                val e = ZipEntry(name)
                if (name == "res/a.png") {
                    // ZipOutputStream needs the size and CRC of a STORED entry before
                    // putNextEntry.
                    e.method = ZipEntry.STORED; e.size = data.size.toLong()
                    e.crc = CRC32().apply { update(data) }.value
                }
                zip.putNextEntry(e); zip.write(data); zip.closeEntry()
            }
        }
        val output = File(tmp.root, "out.apk")
        ZipAligner.align(input, output)

        ZipFile(output).use { zf ->
            assertEquals(contents.keys - "META-INF/CERT.SF", zf.entries().toList().map { it.name }.toSet())
            zf.entries().toList().forEach { assert(zf.getInputStream(it).readBytes().contentEquals(contents[it.name])) }
        }
        // Walk the local headers: every stored entry's data starts on its boundary.
        val bytes = ByteBuffer.wrap(output.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        val stored = mutableMapOf<String, Int>()
        var pos = 0
        // 0x04034b50 is the local file header signature, so the walk stops at the first central
        // directory record.
        while (bytes.getInt(pos) == 0x04034b50) {
            val method = bytes.getShort(pos + 8).toInt()
            val nameLen = bytes.getShort(pos + 26).toInt()
            // Data follows the 30-byte fixed header, the name and the extra field, whose lengths
            // sit at offsets 26 and 28. For example, a 9-byte name with 3 extra bytes puts the
            // data 42 bytes after the header.
            val start = pos + 30 + nameLen + bytes.getShort(pos + 28)
            val name = String(output.readBytes(), pos + 30, nameLen)
            if (method == ZipEntry.STORED) stored[name] = start
            // Skipping by the compressed size at offset 18 assumes no data descriptor follows the
            // entry data.
            pos = start + bytes.getInt(pos + 18)
        }
        // resources.arsc and the .so are deflated in the input, so the aligner must switch them to
        // stored.
        assertEquals(setOf("res/a.png", "resources.arsc", "lib/arm64-v8a/libx.so"), stored.keys)
        assertEquals(0, stored.getValue("res/a.png") % 4)
        assertEquals(0, stored.getValue("resources.arsc") % 4)
        // Native libraries need a 16 KiB boundary; other stored entries need 4 bytes.
        assertEquals(0, stored.getValue("lib/arm64-v8a/libx.so") % 16384)
    }
}
