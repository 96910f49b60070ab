package co.solvilix.android.threeds.crypto

import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey

/**
 * This class provide the functionality to manage the ephemeral public key
 * that will be send to ACS in challenge request.
 */
object SDKEphemeralKeyProvider {

    @JvmField
    var keyPair: KeyPair? = null


    /**
     * Get sdk ephemeral public key.
     *
     * @return {@link ECPublicKey} if key-pair is generated, otherwise will return null value.
     */
    @JvmStatic
    val sdkEphemPubKey: ECPublicKey?
        get() {
            if (keyPair == null) {
                generateKey()
            }

            return keyPair?.public.let { it as? ECPublicKey }
        }

    /**
     * Get sdk ephemeral private key.
     *
     * @return {@link ECPrivateKey} if key-pair is generated, otherwise will return null value.
     */
    @JvmStatic
    internal val sdkEphemPriKey: ECPrivateKey?
        get() {
            if (keyPair == null) {
                generateKey()
            }

            return keyPair?.private.let { it as? ECPrivateKey }
        }

    /**
     * Generated the new ephemeral key-pair.
     */
    @JvmStatic
    fun generateKey() {
        keyPair = EncryptionUtils.generateEphemeralKeyPair()
    }

    /**
     * Delete key from memory.
     */
    @JvmStatic
    fun deleteKey() {
        keyPair = null
    }
}
