/*
 * Rewrites the string pool of an Android binary XML document so that chosen strings are swapped or
 * get a new package prefix. The pool's header and offset table are parsed and every string is
 * decoded into a list. The list is then re-encoded into a new pool with fresh offsets, and the
 * original style data is carried over unchanged. The file header is copied with its total size
 * patched, the new pool follows it, and the bytes after the old pool are appended untouched.
 */
package com.prinedor.packager.apk

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets

/**
 * Minimal binary XML string pool editor.
 */
object BinaryXmlEditor {

    private const val RES_STRING_POOL_TYPE = 0x0001
    private const val RES_XML_TYPE = 0x0003
    private const val UTF8_FLAG = 1 shl 8

    fun replaceStrings(
        data: ByteArray,
        replacements: Map<String, String>,
        prefixPackage: Pair<String, String>? = null,
    ): ByteArray {
        // With nothing to replace, the input array itself is returned without parsing.
        if (replacements.isEmpty() && prefixPackage == null) return data
        val buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        val magic = buf.short.toInt() and 0xFFFF
        val headerSize = buf.short.toInt() and 0xFFFF
        val fileSize = buf.int
        if (magic != RES_XML_TYPE) throw IllegalArgumentException("Not a binary XML file")
        if (fileSize != data.size) throw IllegalArgumentException("Invalid binary XML size: $fileSize vs ${data.size}")

        // The string pool is expected to start right after the file header.
        buf.position(headerSize)
        val poolMagic = buf.short.toInt() and 0xFFFF
        if (poolMagic != RES_STRING_POOL_TYPE) throw IllegalArgumentException("Missing string pool")
        val poolHeaderSize = buf.short.toInt() and 0xFFFF
        val poolSize = buf.int
        val stringCount = buf.int
        val styleCount = buf.int
        val flags = buf.int
        val stringsStart = buf.int
        val stylesStart = buf.int
        val utf8 = (flags and UTF8_FLAG) != 0

        val offsets = IntArray(stringCount) { buf.int }
        val styleOffsets = IntArray(styleCount) { buf.int }
        val poolAbsStart = headerSize
        // String offsets are relative to the pool's string data, which is itself relative to the
        // pool start.
        val stringDataStart = poolAbsStart + stringsStart

        val strings = ArrayList<String>(stringCount)
        for (i in 0 until stringCount) {
            val off = stringDataStart + offsets[i]
            strings.add(readString(data, off, utf8))
        }

        var changed = false
        for (i in strings.indices) {
            val s = strings[i]
            // An exact replacement wins over the prefix rule. With a prefix pair of ("com.a",
            // "org.b"), "com.a.Main" becomes "org.b.Main", while "com.ab" is left alone because
            // the rule needs a dot or an exact match.
            val repl = replacements[s]
            if (repl != null && repl != s) {
                strings[i] = repl
                changed = true
            } else if (prefixPackage != null &&
                (s == prefixPackage.first || s.startsWith(prefixPackage.first + "."))) {
                val updated = prefixPackage.second + s.removePrefix(prefixPackage.first)
                if (updated != s) {
                    strings[i] = updated
                    changed = true
                }
            }
        }
        // If nothing changed, the original array is returned, so the caller gets identical bytes.
        if (!changed) return data

        val newPool = buildStringPool(strings, styleCount, flags, styleOffsets, data, poolAbsStart, stylesStart, poolSize, poolHeaderSize)
        // Everything after the old pool, such as the XML node chunks, is copied verbatim. Only the
        // pool's length can change.
        val rest = data.copyOfRange(poolAbsStart + poolSize, data.size)
        val newSize = newPool.size + headerSize + rest.size
        val out = ByteArrayOutputStream(newSize)
        val outHeader = data.copyOfRange(0, headerSize)
        // Writes the new total size at byte offset 4 of the copied header, where the file size was
        // read from.
        ByteBuffer.wrap(outHeader).order(ByteOrder.LITTLE_ENDIAN).putInt(4, newSize)
        out.write(outHeader)
        out.write(newPool)
        out.write(rest)
        return out.toByteArray()
    }

    private fun readString(data: ByteArray, offset: Int, utf8: Boolean): String {
        var pos = offset
        if (utf8) {
            // UTF-8 entries carry two lengths. The first is skipped, and the second, the byte
            // count, sizes the decode.
            val (_, afterLen1) = readLength8(data, pos)
            pos = afterLen1
            val (length, afterLen2) = readLength8(data, pos)
            pos = afterLen2
            return String(data, pos, length, StandardCharsets.UTF_8)
        } else {
            // The UTF-16 length is a little-endian count of 16-bit units, so twice that many bytes
            // are decoded.
            val length = (data[pos].toInt() and 0xFF) or ((data[pos + 1].toInt() and 0xFF) shl 8)
            pos += 2
            return String(data, pos, length * 2, StandardCharsets.UTF_16LE)
        }
    }

    private fun readLength8(data: ByteArray, offset: Int): Pair<Int, Int> {
        var pos = offset
        var len = data[pos].toInt() and 0xFF
        pos++
        if (len and 0x80 != 0) {
            // When the high bit is set, the length takes two bytes. For example, 0x81 0x23 gives
            // (0x01 shl 8) or 0x23 = 291, and the position advances by 2.
            len = ((len and 0x7F) shl 8) or (data[pos].toInt() and 0xFF)
            pos++
        }
        return len to pos
    }

    private fun buildStringPool(
        strings: List<String>,
        styleCount: Int,
        flags: Int,
        styleOffsets: IntArray,
        original: ByteArray,
        poolStart: Int,
        stylesStart: Int,
        oldPoolSize: Int,
        poolHeaderSize: Int,
    ): ByteArray {
        val utf8 = (flags and UTF8_FLAG) != 0
        // The header is written at the original size or at least 28 bytes. Any space beyond the
        // fixed fields is zero-filled later.
        val headerSize = if (poolHeaderSize >= 28) poolHeaderSize else 28
        val offsetsSize = strings.size * 4 + styleCount * 4
        val encoded = ArrayList<ByteArray>(strings.size)
        val offsets = IntArray(strings.size)
        var dataOffset = 0
        for (i in strings.indices) {
            offsets[i] = dataOffset
            val bytes = if (utf8) encodeUtf8(strings[i]) else encodeUtf16(strings[i])
            // Each entry is padded so that the running offset stays a multiple of 4. At offset 0,
            // a 5-byte entry gets (4 - 5 % 4) % 4 = 3 zero bytes.
            val padding = (4 - (bytes.size + dataOffset) % 4) % 4
            val padded = if (padding > 0) bytes + ByteArray(padding) else bytes
            encoded.add(padded)
            dataOffset += padded.size
        }
        val stringDataStart = headerSize + offsetsSize

        // Styles data (optional, copy original if we have required metadata)
        var stylesBlob = ByteArray(0)
        // The style blob is copied from its old start to the old pool end, and the style offsets
        // are reused. This holds because the style data does not depend on where the strings sit.
        if (styleCount > 0 && stylesStart > 0) {
            // reuse original style blob verbatim
            val originalStylesStart = poolStart + stylesStart
            val originalPoolEnd = poolStart + oldPoolSize
            if (originalStylesStart in poolStart until originalPoolEnd) {
                stylesBlob = original.copyOfRange(originalStylesStart, originalPoolEnd)
            }
        }

        // A zero styles start tells readers that there is no style data.
        val stylesAbsStart = if (stylesBlob.isNotEmpty()) {
            stringDataStart + dataOffset
        } else 0
        val totalSize = stringDataStart + dataOffset + stylesBlob.size
        // The whole pool is rounded up to a multiple of 4, and this padded size is what the header
        // records.
        val padded = totalSize + ((4 - totalSize % 4) % 4)

        val out = ByteBuffer.allocate(padded).order(ByteOrder.LITTLE_ENDIAN)
        out.putShort(RES_STRING_POOL_TYPE.toShort())
        out.putShort(headerSize.toShort())
        out.putInt(padded)
        out.putInt(strings.size)
        out.putInt(styleCount)
        out.putInt(flags)
        out.putInt(stringDataStart)
        out.putInt(stylesAbsStart)
        while (out.position() < headerSize) out.put(0)
        offsets.forEach { out.putInt(it) }
        repeat(styleCount) { i -> out.putInt(styleOffsets.getOrElse(i) { 0 }) }
        encoded.forEach { out.put(it) }
        if (stylesBlob.isNotEmpty()) out.put(stylesBlob)
        while (out.position() < padded) out.put(0)
        return out.array()
    }

    private fun encodeUtf16(s: String): ByteArray {
        val chars = s.toCharArray()
        // The layout is a 16-bit unit count, the little-endian units, then a 16-bit zero
        // terminator.
        val out = ByteBuffer.allocate(2 + chars.size * 2 + 2).order(ByteOrder.LITTLE_ENDIAN)
        out.putShort(chars.size.toShort())
        chars.forEach { out.putShort(it.code.toShort()) }
        out.putShort(0)
        return out.array()
    }

    private fun encodeUtf8(s: String): ByteArray {
        val utf8 = s.toByteArray(StandardCharsets.UTF_8)
        val baos = ByteArrayOutputStream()
        // The character count from `s.length` is written first, followed by the UTF-8 byte count
        // and then a zero terminator.
        writeLength8(baos, s.length)
        writeLength8(baos, utf8.size)
        baos.write(utf8)
        baos.write(0)
        return baos.toByteArray()
    }

    private fun writeLength8(out: ByteArrayOutputStream, len: Int) {
        // Values above 0x7F take two bytes with the high bit set on the first. For example, 291 is
        // written as 0x81 then 0x23.
        if (len > 0x7F) {
            out.write(0x80 or ((len shr 8) and 0x7F))
            out.write(len and 0xFF)
        } else {
            out.write(len and 0xFF)
        }
    }
}
