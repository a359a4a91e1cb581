/*
 * Checks that FileTypeUtils classifies artifacts by the last suffix alone, ignoring case.
 */
package com.prinedor.packager.utils

import com.prinedor.packager.utils.ArtifactType.ANDROID
import com.prinedor.packager.utils.ArtifactType.APPLE
import com.prinedor.packager.utils.ArtifactType.IOS_UNSIGNED
import com.prinedor.packager.utils.ArtifactType.MAC
import com.prinedor.packager.utils.ArtifactType.UNKNOWN
import com.prinedor.packager.utils.ArtifactType.WEB
import com.prinedor.packager.utils.ArtifactType.WINDOWS
import org.junit.Assert.assertEquals
import org.junit.Test

class FileTypeUtilsTest {
    @Test
    fun typeComesFromTheSuffixOnly() {
        mapOf(
            "APP.APK" to ANDROID, "app.apk.bak" to UNKNOWN, "app-unsigned.ipa" to IOS_UNSIGNED,
            "unsigned.txt" to UNKNOWN, "app.ipa" to APPLE, "a.exe" to WINDOWS, "a.MSI" to WINDOWS,
            "a.dmg" to MAC, "a.html" to WEB, "a.zip" to WEB, "a.deb" to WEB, "apk" to UNKNOWN,
        ).forEach { (name, type) -> assertEquals(name, type, FileTypeUtils.fromFileName(name)) }
        // The valueOf round trip shows that storageKey(ANDROID) is the enum name.
        assertEquals(ANDROID, ArtifactType.valueOf(FileTypeUtils.storageKey(ANDROID)))
    }
}
