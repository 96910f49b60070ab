/*
 * Encrypts a string for the directory server's public key and returns a compact JWE, choosing the
 * scheme from the key's runtime type. RSA keys use RSA-OAEP-256 with A128CBC-HS256, and the input
 * must parse as JWT claims. EC keys use ECDH-ES with a new ephemeral P-256 key pair per call, with
 * the secret derived through EncryptionUtils using dsID as the apv input. Failures inside either
 * encryption step are wrapped in SDKRuntimeException.
 */
package co.solvilix.android.threeds.crypto

import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jwt.EncryptedJWT
import com.nimbusds.jwt.JWTClaimsSet
import threeds.crypto.EcdhAesEncrypter
import java.security.PublicKey
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey

/**
 * <p>Device info encryption class responsible for having DS's public key
 * as field.</p>
 */
class DeviceInfoEncryption(
    val dsPublicKey: PublicKey,
    val dsID: String? = null
) {

    /**
     * <p>Encrypt payload specified in parameter.</p>
     *
     * @param data payload that need to encrypted.
     * @return encrypted payload as compacted JWE string.
     */
    fun encrypt(data: String): String {
        // Any key type other than RSA or EC is rejected here.
        return when (dsPublicKey) {
            is RSAPublicKey -> encryptRsa(dsPublicKey, data)
            is ECPublicKey -> encryptEc(dsPublicKey, data)
            else -> throw SDKRuntimeException("Unsupported this key type.")
        }
    }

    private fun encryptRsa(rsaPublicKey: RSAPublicKey, data: String): String {
        return try {
            // A string that is not a JSON claims set fails here and is rethrown as "Encryption
            // failed".
            val payload = JWTClaimsSet.parse(data)
            val header = JWEHeader(
                JWEAlgorithm.RSA_OAEP_256,
                EncryptionMethod.A128CBC_HS256
            )
            val encryptedJWT = EncryptedJWT(header, payload).apply {
                encrypt(RSAEncrypter(rsaPublicKey))
            }

            encryptedJWT.serialize()
        } catch (e: Exception) {
            throw SDKRuntimeException("Encryption failed", e)
        }
    }

    private fun encryptEc(ecPublicKey: ECPublicKey, data: String): String {
        // This check runs outside the try block, so a missing dsID surfaces with its own message
        // rather than "Encryption failed".
        val dsID = this.dsID ?: throw SDKRuntimeException("dsID must not be null.")
        val ephemKeyPair = EncryptionUtils.generateEphemeralKeyPair()
        return try {
            val derivedSecret = EncryptionUtils.deriveSecretKey(
                ecPublicKey,
                ephemKeyPair.private as ECPrivateKey,
                dsID
            )
            // The ephemeral public key goes in the header as the epk so the receiver can repeat
            // the key agreement.
            val jwkDs = ECKey.Builder(Curve.P_256, ephemKeyPair.public as ECPublicKey)
                .build()
            val jweHeader = JWEHeader.Builder(JWEAlgorithm.ECDH_ES, EncryptionMethod.A128CBC_HS256)
                .ephemeralPublicKey(jwkDs)
                .build()
            val jweObject = JWEObject(jweHeader, Payload(data))
                .apply {
                    encrypt(EcdhAesEncrypter(ecPublicKey, derivedSecret))
                }

            jweObject.serialize()
        } catch (e: Exception) {
            throw SDKRuntimeException("Encryption failed", e)
        }
    }
}
