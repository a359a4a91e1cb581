/*
 * Checks UpdateInfo parsing defaults, per-field locale fallback, the note fingerprint and locale
 * tag mapping against a sample with zh, ja and unmapped xx sections.
 */
package com.prinedor.packager.update

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class UpdateInfoTest {
    private val info = UpdateInfo.parse(
        """{"version":"1.2","updateLink":"http://h/a.apk","force":true,"noteShow":true,
           "zh":{"note":"中文","uptips":"更新","noteLink":"http://zh"},
           "ja":{"note":"","uptips":"ja tips"},
           "xx":{"note":"ignored"}}"""
    )

    @Test
    fun parsesFieldsWithDefaults() {
        assertEquals(listOf("1.2", "http://h/a.apk"), listOf(info.version, info.updateLink))
        assert(info.force && info.noteShow)
        assertFalse(info.noteRepeat)
        val empty = UpdateInfo.parse("{}")
        assertEquals(listOf("", "", false, false, false),
            listOf(empty.version, empty.updateLink, empty.force, empty.noteShow, empty.noteRepeat))
        // Missing fields become empty strings or false.
        assertEquals(UpdateLocaleContent("", "", ""), empty.contentFor("en"))
        assertThrows(JSONException::class.java) { UpdateInfo.parse("not json") }
    }

    @Test
    fun contentFallsBackFieldByFieldToZhThenEn() {
        // Each field falls back separately. ja's empty note counts as missing and takes zh's,
        // while ja's uptips stays; ko has no section, so every field is zh's.
        assertEquals(UpdateLocaleContent("中文", "ja tips", "http://zh"), info.contentFor("ja-JP"))
        assertEquals(UpdateLocaleContent("中文", "更新", "http://zh"), info.contentFor("ko"))
        val enOnly = UpdateInfo.parse("""{"en":{"note":"hello"},"ko":{"uptips":"k"}}""")
        // Without zh the chain reaches en. ko_KR maps to ko for uptips, and noteLink stays empty.
        assertEquals(UpdateLocaleContent("hello", "k", ""), enOnly.contentFor("ko_KR"))
        // de maps to zh, which is absent here, so en supplies the note.
        assertEquals("hello", enOnly.contentFor("de").note)
    }

    @Test
    fun fingerprintJoinsVersionAndResolvedNote() {
        assertEquals("1.2|中文", info.noteFingerprint("ja"))
        // The resolved note is used, so ja and zh match.
        assertEquals("1.2|中文", info.noteFingerprint("zh"))
    }

    @Test
    fun mapsLocaleTags() {
        mapOf(
            "zh_TW" to "zhTw", "zh-HK" to "zhTw", "zh-Hant-HK" to "zhTw", "zh-CN" to "zh", "ZH" to "zh",
            "ja-JP" to "ja", "ko" to "ko", "en-US" to "en", "fr" to "zh",
        ).forEach { (tag, key) -> assertEquals(tag, key, UpdateInfo.mapLocaleKey(tag)) }
    }
}
