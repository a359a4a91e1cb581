package com.prinedor.packager.utils

/** Artifact kinds detected from file names. */
enum class ArtifactType {
    ANDROID,
    APPLE,
    /**
     * Chosen over APPLE whenever an .ipa file name contains "unsigned".
     */
    IOS_UNSIGNED,
    WINDOWS,
    MAC,
    WEB,
    UNKNOWN,
}
