/*
 * Tests signWithDebugKeystore against keystores made on the fly with the JDK's keytool, each
 * holding one RSA key under a chosen alias.
 */
package com.prinedor.packager.apk

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ApkSignerHelperTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun keystore(alias: String): File {
        val file = File(tmp.root, "$alias.p12")
        val p = ProcessBuilder("keytool", "-genkeypair", "-keystore", file.path, "-storetype", "PKCS12",
            "-storepass", "android", "-keypass", "android", "-alias", alias, "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "1", "-dname", "CN=Test").redirectErrorStream(true).start()
        // The output is read to the end before waiting, so the process cannot block on a full
        // pipe; the exit code must be 0.
        p.inputStream.readBytes()
        assertEquals(0, p.waitFor())
        return file
    }

    @Test
    fun fallsThroughAliasesUntilOneSigns() {
        val apk = tmp.newFile("in.apk")
        // A one-entry zip is enough input to sign.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("classes.dex")); it.write(ByteArray(64)) }
        val out = File(tmp.root, "out.apk")
        ApkSignerHelper.signWithDebugKeystore(apk, out, keystore("key0"))
        // A signature file named after the alias in upper case shows that key0 was the alias that
        // signed.
        ZipFile(out).use { assert(it.getEntry("META-INF/KEY0.SF") != null) }
    }

    @Test
    fun rethrowsTheLastAliasFailure() {
        // Only the last alias exists, so the earlier ones fail on the missing key and the last on
        // the input, which is no zip.
        val notApk = tmp.newFile("bad.apk").apply { writeText("no zip") }
        val out = File(tmp.root, "out.apk")
        val e = assertThrows(Exception::class.java) { ApkSignerHelper.signWithDebugKeystore(notApk, out, keystore("testkey")) }
        // The rethrown error must not be a NullPointerException, and no non-empty output may be
        // left behind.
        assertNotEquals(NullPointerException::class.java, e.javaClass)
        assertFalse(out.exists() && out.length() > 0)
    }
}
