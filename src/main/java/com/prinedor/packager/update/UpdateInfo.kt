/*
 * Holds the parsed update description: global version, link and dialog flags, plus text blocks for
 * five language keys. Missing fields default to empty or false, so only invalid JSON makes parse
 * throw.
 */
package com.prinedor.packager.update

import java.util.Locale

import org.json.JSONObject

/**
 * Parsed update.json body.
 * Top-level [version] / [updateLink] / [force] / [noteShow] apply globally;
 * [locales] supplies per-locale note / uptips / noteLink.
 */
data class UpdateInfo(
    val version: String,
    val updateLink: String,
    val force: Boolean,
    val noteShow: Boolean,
    val noteRepeat: Boolean,
    private val locales: Map<String, UpdateLocaleContent>,
) {
    /** Content for the app locale; blank fields fall back to "zh", then "en". */
    fun contentFor(localeTag: String): UpdateLocaleContent {
        val key = mapLocaleKey(localeTag)
        val byKey = locales[key]
        // The fallback is one whole block, zh when present, else en; a blank zh field is not
        // filled from en.
        val fallback = locales["zh"] ?: locales["en"]
        if (byKey == null) {
            return fallback ?: UpdateLocaleContent("", "", "")
        }
        // Example: a "ja" block with note "X" and blank uptips, and zh uptips "Y", gives note "X"
        // and uptips "Y".
        return UpdateLocaleContent(
            note = byKey.note.ifBlank { fallback?.note ?: "" },
            uptips = byKey.uptips.ifBlank { fallback?.uptips ?: "" },
            noteLink = byKey.noteLink.ifBlank { fallback?.noteLink ?: "" },
        )
    }

    /** Used to avoid showing the same note twice when [noteRepeat] is false. */
    fun noteFingerprint(localeTag: String): String {
        val c = contentFor(localeTag)
        // Changes whenever the version or the resolved note text changes.
        return "$version|${c.note}"
    }

    companion object {
        fun parse(json: String): UpdateInfo {
            val root = JSONObject(json)
            val locales = mutableMapOf<String, UpdateLocaleContent>()
            // Only these keys are read; "zhTw" matches what mapLocaleKey returns.
            for (tag in listOf("zh", "en", "ja", "ko", "zhTw")) {
                val o = root.optJSONObject(tag) ?: continue
                locales[tag] = UpdateLocaleContent(
                    note = o.optString("note", ""),
                    uptips = o.optString("uptips", ""),
                    noteLink = o.optString("noteLink", ""),
                )
            }
            return UpdateInfo(
                version = root.optString("version", ""),
                updateLink = root.optString("updateLink", ""),
                force = root.optBoolean("force", false),
                noteShow = root.optBoolean("noteShow", false),
                noteRepeat = root.optBoolean("noteRepeat", false),
                locales = locales,
            )
        }

        /**
         * "zh_TW" becomes "zh-tw" and maps to zhTw, "en-US" to en, "fr" to the zh default; the
         * Traditional checks must come before plain "zh".
         */
        fun mapLocaleKey(tag: String): String {
            val t = tag.lowercase(Locale.ROOT).replace('_', '-')
            return when {
                t.startsWith("zh-tw") || t.startsWith("zh-hk") || t.startsWith("zh-hant") -> "zhTw"
                t.startsWith("zh") -> "zh"
                t.startsWith("ja") -> "ja"
                t.startsWith("ko") -> "ko"
                t.startsWith("en") -> "en"
                else -> "zh"
            }
        }
    }
}
