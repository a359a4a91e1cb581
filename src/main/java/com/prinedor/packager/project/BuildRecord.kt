package com.prinedor.packager.project

/** One pack result: the APK's name, type key (FileTypeUtils.storageKey), time, size and location. */
data class BuildRecord(
    val id: String,
    val fileName: String,
    val fileType: String,
    val createdAt: Long,
    val sizeBytes: Long,
    val apkUri: String,
    val displayPath: String
)
