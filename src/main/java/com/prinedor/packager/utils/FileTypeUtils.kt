/*
 * Classifies artifact files into ArtifactType only by case-insensitive file name suffix, then maps
 * a type to a string resource for display or to its enum name for storage. No state is kept, and
 * the type returned by fromFileName is what labelRes and storageKey take.
 */
package com.prinedor.packager.utils

import androidx.annotation.StringRes
import com.prinedor.packager.R

/**
 * Maps file names to [ArtifactType].
 */
object FileTypeUtils {

    fun fromFileName(fileName: String): ArtifactType {
        val lower = fileName.lowercase()
        return when {
            lower.endsWith(".apk") -> ArtifactType.ANDROID
            // The first matching branch wins, so this check must come before the plain .ipa rule:
            // "App-Unsigned.IPA" gives IOS_UNSIGNED, while "app.ipa" gives APPLE.
            lower.contains("unsigned") && lower.endsWith(".ipa") -> ArtifactType.IOS_UNSIGNED
            lower.endsWith(".ipa") -> ArtifactType.APPLE
            lower.endsWith(".exe") || lower.endsWith(".msi") -> ArtifactType.WINDOWS
            lower.endsWith(".dmg") -> ArtifactType.MAC
            lower.endsWith(".html") || lower.endsWith(".zip") || lower.endsWith(".deb") -> ArtifactType.WEB
            else -> ArtifactType.UNKNOWN
        }
    }

    @StringRes
    fun labelRes(type: ArtifactType): Int = when (type) {
        ArtifactType.ANDROID -> R.string.type_android
        ArtifactType.APPLE -> R.string.type_apple
        ArtifactType.IOS_UNSIGNED -> R.string.type_ios_unsigned
        ArtifactType.WINDOWS -> R.string.type_windows
        ArtifactType.MAC -> R.string.type_mac
        ArtifactType.WEB -> R.string.type_web
        ArtifactType.UNKNOWN -> R.string.type_unknown
    }

    /** Stable storage key for an artifact type. */
    fun storageKey(type: ArtifactType): String = type.name
}
