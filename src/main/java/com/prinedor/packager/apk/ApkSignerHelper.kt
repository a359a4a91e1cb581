/*
 * Signs an APK with a key taken from a PKCS12 keystore, producing v1, v2 and v3 signatures in a
 * separate output file. The general entry point needs the store password, key alias and key
 * password. The debug variant tries a fixed list of aliases with one shared password and reports
 * the last failure if none of them works.
 */
package com.prinedor.packager.apk

import com.android.apksig.ApkSigner
import java.io.File
import java.io.InputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate

object ApkSignerHelper {
    fun sign(
        inputApk: File,
        outputApk: File,
        keystoreStream: InputStream,
        keystorePassword: CharArray,
        keyAlias: String,
        keyPassword: CharArray,
    ) {
        val keyStore = KeyStore.getInstance("PKCS12")
        // `use` closes the supplied stream after loading, so each call needs its own freshly
        // opened stream.
        keystoreStream.use { keyStore.load(it, keystorePassword) }

        val privateKey = keyStore.getKey(keyAlias, keyPassword) as PrivateKey
        // If the alias has no chain, its single certificate is used; the cast fails if the alias
        // holds no X.509 certificate.
        val certs = keyStore.getCertificateChain(keyAlias)?.map { it as X509Certificate }
            ?: listOf(keyStore.getCertificate(keyAlias) as X509Certificate)

        val signerConfig = ApkSigner.SignerConfig.Builder(keyAlias, privateKey, certs).build()

        // The old output is deleted first so the signer writes a new file rather than meeting a
        // leftover one.
        if (outputApk.exists()) outputApk.delete()

        val signer = ApkSigner.Builder(listOf(signerConfig))
            .setInputApk(inputApk)
            .setOutputApk(outputApk)
            .setV1SigningEnabled(true)
            .setV2SigningEnabled(true)
            .setV3SigningEnabled(true)
            .setMinSdkVersion(24)
            .setAlignFileSize(true)
            .build()

        signer.sign()
    }

    fun signWithDebugKeystore(
        inputApk: File,
        outputApk: File,
        keystoreFile: File,
    ) {
        val password = "android".toCharArray()
        var lastError: Exception? = null
        // Try each candidate alias until one signs successfully
        for (alias in listOf("androiddebugkey", "key0", "platform", "testkey")) {
            try {
                // A new input stream is opened on each attempt because `sign` closes the stream it
                // is given.
                sign(inputApk, outputApk, keystoreFile.inputStream(), password, alias, password)
                return
            } catch (e: Exception) {
                lastError = e
            }
        }
        // If every alias fails, the exception from the last alias tried is rethrown.
        throw lastError ?: IllegalStateException("Unable to sign APK")
    }
}
