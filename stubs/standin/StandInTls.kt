/*
 * The one TLS identity of the HTTPS stand-ins (under stubs/standin): the servers the app's SDKs call
 * are not reachable here, and their loopback stand-ins all serve this certificate, so one trust
 * store serves every stand-in in the test JVM (the JVM reads its default trust only once).
 */
package standin

import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object StandInTls {

    /** The password of the store. */
    const val PASSWORD = "standin"

    /** System property holding the store's path once made, so each class loader finds the same one. */
    private const val STORE_PROPERTY = "standin.tls.store"

    /**
     * The PKCS12 store (made once per JVM) with the stand-ins' key and certificate. The certificate
     * names localhost, 127.0.0.1 and every host name in the hosts file the JVM resolves through
     * (jdk.net.hosts.file), the names the stand-ins answer for.
     */
    val store: File
        get() = synchronized(System.getProperties()) {
            System.getProperty(STORE_PROPERTY)?.let(::File)?.takeIf { it.exists() } ?: make().also {
                System.setProperty(STORE_PROPERTY, it.path)
            }
        }

    /** The server side: an SSLContext presenting the stand-ins' certificate. */
    fun serverContext(): SSLContext {
        val keyStore = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
        return SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
    }

    /**
     * The client side: the JVM's default trust becomes the stand-ins' store. Trust made later reads
     * the properties; the default SSL context and HttpsURLConnection's default factory are made once,
     * by the first HTTPS call (Branch's session start makes one), so they are replaced as well.
     */
    fun trustStandIns() {
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }
        val client = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }
        SSLContext.setDefault(client)
        HttpsURLConnection.setDefaultSSLSocketFactory(client.socketFactory)
    }

    private fun make(): File {
        val dir = Files.createTempDirectory("standin-tls").toFile().apply { deleteOnExit() }
        val file = File(dir, "standin.p12").apply { deleteOnExit() }
        val names = System.getProperty("jdk.net.hosts.file")?.let(::File)?.takeIf { it.exists() }?.readLines().orEmpty()
            .map { it.substringBefore("#").trim() }.filter { it.isNotEmpty() }
            .flatMap { it.split(Regex("\\s+")).drop(1) }
        val san = (listOf("dns:localhost", "ip:127.0.0.1") + names.filter { it != "localhost" }.map { "dns:$it" }).joinToString(",")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=localhost", "-ext", "SAN=$san", "-storetype", "PKCS12",
            "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
        return file
    }
}
