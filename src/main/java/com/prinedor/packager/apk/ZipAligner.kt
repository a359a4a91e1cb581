/*
 * Copies each file entry of a zip archive into a new archive, so that chosen entries have their
 * data start on byte boundaries. align first reads every entry fully into memory. For each one it
 * picks stored-with-alignment or deflated-again, computes the CRC and keeps the bytes in a local
 * list. A second pass writes local headers and data in sequence while buffering the central
 * directory records in memory, then appends the directory and the end record. Offsets are tracked
 * by hand, so the running position must equal exactly the bytes written.
 */
package com.prinedor.packager.apk

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Rewrites an APK so every STORED entry's data starts on an [alignment]-byte
 * boundary, with native libraries aligned to [soAlignment]. JAR signature
 * entries under META-INF are left out; all other non-stored entries are
 * deflated again.
 */
object ZipAligner {
    /**
     * Entries are written in the order ZipFile enumerates them, and directory entries are skipped.
     */
    fun align(input: File, output: File, alignment: Int = 4, soAlignment: Int = 16384) {
        data class Item(val name: String, val method: Int, val data: ByteArray,
                        val compressed: ByteArray, val crc: Long, val align: Int)

        val items = ArrayList<Item>()
        ZipFile(input).use { zf ->
            val entries = zf.entries()
            while (entries.hasMoreElements()) {
                val e = entries.nextElement()
                if (e.isDirectory) continue
                if (SIGNATURE_ENTRY.matches(e.name)) continue // signature entries are dropped
                val data = zf.getInputStream(e).use { it.readBytes() }
                // Any name under lib/ counts as a native library, even when it does not end in
                // .so.
                val isSo = e.name.endsWith(".so") || e.name.startsWith("lib/")
                val needsAlign = isSo || e.name == "resources.arsc" ||
                        (e.method == ZipEntry.STORED && alignment > 1)
                val align = when {
                    isSo -> soAlignment                  // native libs: page align
                    e.name == "resources.arsc" -> alignment
                    e.method == ZipEntry.STORED -> alignment
                    else -> 1
                }
                // An entry that needs alignment is forced to stored, so a deflated native library
                // or resources.arsc comes out uncompressed. Every other entry is deflated,
                // whatever its input method.
                val method = if (needsAlign) ZipEntry.STORED else ZipEntry.DEFLATED
                // The CRC is taken over the uncompressed bytes for both methods, as the zip format
                // requires.
                val crc = CRC32().apply { update(data) }.value
                val compressed = if (method == ZipEntry.STORED) data else deflate(data)
                items += Item(e.name, method, data, compressed, crc, align)
            }
        }
        // Deleting first stops a longer old file from keeping stale bytes past the new end, since
        // rw mode does not truncate.
        if (output.exists()) output.delete()
        RandomAccessFile(output, "rw").use { out ->
            val central = ByteArrayOutputStream()
            var pos = 0L
            val offsets = LongArray(items.size)
            items.forEachIndexed { idx, item ->
                val name = item.name.toByteArray(Charsets.UTF_8)
                var extra = 0
                if (item.method == ZipEntry.STORED && item.align > 1) {
                    val dataStart = pos + 30 + name.size
                    // Zero bytes of padding go into the local extra field. Example: pos 0, a
                    // 15-byte name and alignment 4 give dataStart 45; 45 % 4 = 1, so pad is 3 and
                    // data starts at 48. An already aligned start gives 0 through the outer %.
                    val pad = ((item.align - (dataStart % item.align)) % item.align).toInt()
                    extra = pad
                }
                offsets[idx] = pos
                // local header
                val lh = ByteBuffer.allocate(30 + name.size + extra).order(ByteOrder.LITTLE_ENDIAN)
                // The header holds the signature, version 20, flags 0 and the method. Time and
                // date are written as zero.
                lh.putInt(0x04034b50); lh.putShort(20); lh.putShort(0); lh.putShort(item.method.toShort())
                lh.putShort(0); lh.putShort(0); lh.putInt(item.crc.toInt())
                lh.putInt(item.compressed.size); lh.putInt(item.data.size)
                lh.putShort(name.size.toShort()); lh.putShort(extra.toShort())
                lh.put(name); if (extra > 0) lh.put(ByteArray(extra))
                out.write(lh.array()); out.write(item.compressed)
                // pos becomes the next entry's offset and the central directory start, so it must
                // grow by exactly the bytes just written.
                pos += name.size + 30L + extra + item.compressed.size
                // central dir
                val ce = ByteBuffer.allocate(46 + name.size).order(ByteOrder.LITTLE_ENDIAN)
                // The central record carries no padding, so its extra length is 0 even where the
                // local header's is not. The local header offset comes last.
                ce.putInt(0x02014b50); ce.putShort(20); ce.putShort(20); ce.putShort(0)
                ce.putShort(item.method.toShort()); ce.putShort(0); ce.putShort(0)
                ce.putInt(item.crc.toInt()); ce.putInt(item.compressed.size); ce.putInt(item.data.size)
                ce.putShort(name.size.toShort()); ce.putShort(0); ce.putShort(0)
                ce.putShort(0); ce.putShort(0); ce.putInt(0); ce.putInt(offsets[idx].toInt())
                ce.put(name)
                central.write(ce.array())
            }
            val cdStart = pos
            val cdBytes = central.toByteArray()
            out.write(cdBytes)
            val eocd = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN)
            // This is the end record for a single-disk archive with no comment, and both entry
            // counts equal items.size.
            eocd.putInt(0x06054b50); eocd.putShort(0); eocd.putShort(0)
            eocd.putShort(items.size.toShort()); eocd.putShort(items.size.toShort())
            eocd.putInt(cdBytes.size); eocd.putInt(cdStart.toInt()); eocd.putShort(0)
            out.write(eocd.array())
        }
    }

    /**
     * The pattern is matched against the whole name and ignores case. Only entries directly under
     * META-INF are dropped, MANIFEST.MF included.
     */
    private val SIGNATURE_ENTRY =
        Regex("META-INF/(MANIFEST\\.MF|[^/]+\\.(SF|RSA|DSA|EC)|SIG-[^/]+)", RegexOption.IGNORE_CASE)

    private fun deflate(data: ByteArray): ByteArray {
        // nowrap set to true gives raw deflate data with no zlib header or checksum, which is what
        // zip method 8 stores.
        val d = Deflater(Deflater.DEFAULT_COMPRESSION, true)
        d.setInput(data); d.finish()
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        // The loop runs until the deflater has flushed all the finished input. Calling end then
        // frees the deflater's native memory.
        while (!d.finished()) { val n = d.deflate(buf); if (n > 0) out.write(buf, 0, n) }
        d.end()
        return out.toByteArray()
    }
}
