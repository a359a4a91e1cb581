/*
 * Builds minimal binary XML files in memory and checks BinaryXmlEditor.replaceStrings on them. The
 * tests cover strings swapped in both UTF-8 and UTF-16 pools, size fields kept in step, and the
 * trailing chunk kept byte for byte. They also cover exact matches taking priority over prefix
 * rewrites, and the input array itself coming back when nothing changes.
 */
package com.prinedor.packager.apk

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class BinaryXmlEditorTest {
    /** A binary XML file: header, a string pool of [strings], then a resource map chunk. */
    private fun xml(strings: List<String>, utf8: Boolean): ByteArray {
        val data = ByteArrayOutputStream()
        val offsets = strings.map { s ->
            val at = data.size()
            if (utf8) {
                val b = s.toByteArray(Charsets.UTF_8)
                // A UTF-8 entry is one byte of character count, one byte of byte count, the bytes
                // and a NUL; single-byte lengths are enough for these short inputs.
                data.write(s.length); data.write(b.size); data.write(b); data.write(0)
            } else {
                // A UTF-16 entry is a 16-bit character count, the UTF-16LE units and a two-byte
                // NUL.
                data.write(le(2).putShort(s.length.toShort()).array())
                data.write(s.toByteArray(Charsets.UTF_16LE)); data.write(byteArrayOf(0, 0))
            }
            at
        }
        while (data.size() % 4 != 0) data.write(0)
        val poolSize = 28 + 4 * strings.size + data.size()
        // The 28-byte pool header holds type 1, header size, pool size, string count, no styles,
        // flags with 0x100 set for UTF-8, where string data starts after the offset table, and no
        // style data. For example, three strings put the data at 28 + 12 = 40.
        val pool = le(poolSize).putShort(1).putShort(28).putInt(poolSize).putInt(strings.size).putInt(0)
            .putInt(if (utf8) 0x100 else 0).putInt(28 + 4 * strings.size).putInt(0)
        offsets.forEach { pool.putInt(it) }
        pool.put(data.toByteArray())
        val total = 8 + poolSize + TAIL.size
        // The outer chunk has type 3 and an 8-byte header, and its size field at byte 4 covers the
        // whole file.
        return le(total).putShort(3).putShort(8).putInt(total).put(pool.array()).put(TAIL).array()
    }

    private fun le(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

    /** True when [s] is read back from [data]: replacing it changes the file. */
    private fun holds(data: ByteArray, s: String) =
        BinaryXmlEditor.replaceStrings(data, mapOf(s to "\u0000other")) !== data

    @Test
    fun replacesInBothPoolKindsAndKeepsTheRest() {
        for (utf8 in listOf(true, false)) {
            val input = xml(listOf("android", "__LABEL__", "__URL__"), utf8)
            val out = BinaryXmlEditor.replaceStrings(input, mapOf("__LABEL__" to "我的应用", "__URL__" to "https://example.com/a"))
            // The file-size field at offset 4 must match the grown length.
            assertEquals(out.size, ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).getInt(4))
            assertArrayEquals(TAIL, out.copyOfRange(out.size - TAIL.size, out.size))
            // The pool size stays a multiple of 4 after re-padding.
            assertEquals(0, (out.size - 8 - TAIL.size) % 4)
            listOf("android", "我的应用", "https://example.com/a").forEach { assert(holds(out, it)) { "$utf8 $it" } }
            assert(!holds(out, "__LABEL__"))
        }
    }

    @Test
    fun exactReplacementWinsOverPrefixRewrite() {
        val input = xml(listOf("com.a", "com.a.Main", "other"), utf8 = true)
        // The pair is a prefix rewrite, and the map entry for the exact string takes priority over
        // it.
        val out = BinaryXmlEditor.replaceStrings(input, mapOf("com.a" to "org.exact"), "com.a" to "org.b")
        listOf("org.exact", "org.b.Main", "other").forEach { assert(holds(out, it)) { it } }
        assert(!holds(out, "org.b"))
    }

    @Test
    fun unchangedInputIsReturnedAsIs() {
        val input = xml(listOf("a", "b"), utf8 = false)
        assertSame(input, BinaryXmlEditor.replaceStrings(input, emptyMap()))
        assertSame(input, BinaryXmlEditor.replaceStrings(input, mapOf("missing" to "x")))
        assertSame(input, BinaryXmlEditor.replaceStrings(input, mapOf("a" to "a")))
    }

    @Test
    fun longStringsPast127BytesUseTheTwoByteLength() {
        // In UTF-8 this is 201 characters in 203 bytes, both above 127; checking "end" after it
        // shows that the later offsets moved.
        val long = "x".repeat(200) + "长"
        for (utf8 in listOf(true, false)) {
            val out = BinaryXmlEditor.replaceStrings(xml(listOf("short", "end"), utf8), mapOf("short" to long))
            assert(holds(out, long) && holds(out, "end")) { "utf8=$utf8" }
        }
    }

    private companion object {
        val TAIL = byteArrayOf(0x80.toByte(), 1, 8, 0, 12, 0, 0, 0, 3, 0, 1, 1)
    }
}
