// Stand-in for the app's server (which can't be had here): TLS for its upload host. The app posts
// pictures to "https://" + the host the signature names, so the stand-in's upload listener speaks
// HTTPS with a certificate for 127.0.0.1 made here by the JDK's keytool; that certificate joins the
// JVM's trusted certificates (javax.net.ssl.trustStore), so the app's own OkHttp client accepts it.
package com.fentera.travelclient.server

import java.io.File
import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

object UploadTls {
    private const val PASS = "changeit"

    /** A server socket factory for 127.0.0.1; the first call makes the certificate and trusts it. */
    val socketFactory: SSLSocketFactory by lazy {
        val dir = File(System.getProperty("java.io.tmpdir"), "lemon-server-tls").apply { mkdirs() }
        val keyFile = File(dir, "server.p12")
        if (!keyFile.exists()) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val p = ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyFile.path, "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start()
            val out = p.inputStream.readBytes().toString(Charsets.UTF_8)
            check(p.waitFor() == 0) { "keytool failed: $out" }
        }
        val keys = KeyStore.getInstance("PKCS12").apply { keyFile.inputStream().use { load(it, PASS.toCharArray()) } }
        trust(keys.getCertificate("server"), File(dir, "trust.p12"))
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASS.toCharArray()) }
        SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }.socketFactory
    }

    /** The JVM's default trusted certificates plus [cert], made the trust store of clients built after this. */
    private fun trust(cert: Certificate, file: File) {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        val cacerts = File(System.getProperty("java.home"), "lib/security/cacerts")
        if (cacerts.exists()) {
            val ca = KeyStore.getInstance(KeyStore.getDefaultType())
            cacerts.inputStream().use { ca.load(it, PASS.toCharArray()) }
            for (alias in ca.aliases()) ca.getCertificate(alias)?.let { store.setCertificateEntry(alias, it) }
        }
        store.setCertificateEntry("lemon-server-stand-in", cert)
        file.outputStream().use { store.store(it, PASS.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", PASS)
    }
}
