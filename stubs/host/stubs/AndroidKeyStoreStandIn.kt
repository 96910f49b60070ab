// Stand-in for the device's Android Keystore, which Robolectric lacks: a JCA provider named
// "AndroidKeyStore" with a KeyStore of in-memory AES keys and a KeyGenerator "AES" that makes a key
// for the alias and size of a KeyGenParameterSpec (what MasterKey and Tink's Android Keystore
// client call). Hosts of the library (tests' setup, the example) call install(); the library never does.
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {

    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = created[alias]
        /**
         * Only secret keys are accepted, and the password and chain are ignored; the Android
         * Keystore also holds private keys with their certificate chains, which this stub refuses.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as? SecretKey ?: throw KeyStoreException("Only secret keys are kept.")
            created[alias] = Date()
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("Protected keys are not supported.")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("Certificates are not supported.")
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
            created.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required.")
        }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("A KeyGenParameterSpec is required.")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("A KeyGenParameterSpec is required.")

        /**
         * This stub ignores the spec's purposes, block modes and paddings and returns a key whose
         * bytes can be read; the Android Keystore keeps key material inside the keystore and
         * enforces those restrictions whenever the key is used.
         */
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "KeyGenerator not initialised." }
            val bits = if (spec.keySize > 0) spec.keySize else 128
            val key = SecretKeySpec(ByteArray(bits / 8).also(SecureRandom()::nextBytes), "AES")
            keys[spec.keystoreAlias] = key
            created[spec.keystoreAlias] = Date()
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private val keys = ConcurrentHashMap<String, SecretKey>()
        private val created = ConcurrentHashMap<String, Date>()

        /** Registers the provider once per class loader (Robolectric gives each sandbox its own). */
        @JvmStatic
        @Synchronized
        fun install() {
            if (Security.getProvider(NAME)?.javaClass == AndroidKeyStoreStandIn::class.java) return
            Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreStandIn())
        }
    }
}
