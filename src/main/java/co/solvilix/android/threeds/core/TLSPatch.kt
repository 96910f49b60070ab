/*
 * Supplies an SSL socket factory whose sockets offer only TLS 1.2, built on an SSLContext that
 * trusts the system's default certificates. TLSSocketFactory forwards every createSocket overload
 * to that context's factory and passes the result through enableTls12. systemDefaultTrustManager
 * supplies the trust manager when the delegate is built, once per factory instance.
 */
package co.solvilix.android.threeds.core

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.KeyStoreException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS 1.2 for platforms that support it but do not enable it on sockets by default.
 */
object TLSPatch {

    /** Wraps the platform socket factory and enables TLS 1.2 on every socket it makes. */
    class TLSSocketFactory : SSLSocketFactory() {
        /**
         * Null key managers mean no client certificate is offered; a null SecureRandom lets the
         * platform choose one.
         */
        private val delegate: SSLSocketFactory = SSLContext.getInstance("TLSv1.2").apply {
            init(null, arrayOf(systemDefaultTrustManager()), null)
        }.socketFactory

        /**
         * Cipher suite lists come unchanged from the delegate.
         */
        override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

        override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            enableTls12(delegate.createSocket(s, host, port, autoClose))

        override fun createSocket(host: String, port: Int): Socket = enableTls12(delegate.createSocket(host, port))

        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(host, port, localHost, localPort))

        override fun createSocket(host: InetAddress, port: Int): Socket = enableTls12(delegate.createSocket(host, port))

        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(address, port, localAddress, localPort))

        /**
         * Sockets that are not SSLSocket pass through untouched; for SSL sockets the enabled list
         * is replaced, so older protocols are turned off.
         */
        private fun enableTls12(socket: Socket): Socket {
            (socket as? SSLSocket)?.enabledProtocols = arrayOf("TLSv1.2")
            return socket
        }
    }

    /** The platform's default X509 trust manager, over the system's trusted certificates. */
    fun systemDefaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trust store.
        factory.init(null as KeyStore?)
        // Throws KeyStoreException when the factory yields no X509 trust manager, which also makes
        // building a TLSSocketFactory fail.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
            ?: throw KeyStoreException("No X509TrustManager among the default trust managers.")
    }
}
