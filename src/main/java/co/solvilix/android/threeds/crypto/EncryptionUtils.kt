package co.solvilix.android.threeds.crypto

import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.EphemPubKey
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.JWSVerifier
import com.nimbusds.jose.crypto.ECDSAVerifier
import com.nimbusds.jose.crypto.RSASSAVerifier
import com.nimbusds.jose.crypto.bc.BouncyCastleProviderSingleton
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.AsymmetricJWK
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.nimbusds.jose.util.Base64
import com.nimbusds.jose.util.Base64URL
import com.nimbusds.jose.util.X509CertUtils
import threeds.crypto.toEphemPubKey
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.CertPathValidator
import java.security.cert.CertificateFactory
import java.security.cert.PKIXParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.ECGenParameterSpec
import java.text.ParseException
import javax.crypto.SecretKey
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.json.JSONException
import org.json.JSONObject

/**
 * Utility class that related to encryption
 */
object EncryptionUtils {

    init {
        Security.addProvider(BouncyCastleProviderSingleton.getInstance())
    }

    /**
     * <p>parse PEM encoded string to PublicKey</p>
     *
     * @param pemEncodedKey PEM encoded string.
     * @return PublicKey that parsed from PEM string.
     * @throws SDKRuntimeException in case that can not parse a PEM encoded key.
     */
    @JvmStatic
    fun parsePemEncoded(pemEncodedKey: String): PublicKey {
        return try {
            JWK.parseFromPEMEncodedObjects(pemEncodedKey)
                .let { it as AsymmetricJWK }
                .toPublicKey()
        } catch (e: Exception) {
            throw SDKRuntimeException("Can not parse PEM encoded to public key.", e)
        }
    }

    /**
     * <p>create {@link EphemPubKey} from {@link java.security.interfaces.ECPublicKey}</p>
     *
     * @param ecPublicKey ec public key that want to convert to {@link EphemPubKey}.
     * @return {@link EphemPubKey} that converted from {@link java.security.interfaces.ECPublicKey}.
     */
    @JvmStatic
    fun parseECPublicKeyToEphemPubKey(ecPublicKey: ECPublicKey): EphemPubKey {
        return ecPublicKey.toEphemPubKey()
    }

    /**
     * <p>Verify JWS.</p>
     * <p>Use BC engine and x5c / jwk information in header to perform
     * verification process. The x5c chain must lead to a certificate the
     * platform trusts; its first certificate gives the public key, and a
     * jwk, if present, must be that same key.</p>
     * <p>The following algorithm is accepted:-</p>
     * <ul>
     * <li>PS256</li>
     * <li>RS256</li>
     * <li>ES256</li>
     * </ul>
     *
     * @param jws the jws that needs to be verified.
     * @throws SDKRuntimeException in case that 1) algorithm mismatched 2) verification process failed.
     */
    fun verifyJws(jws: String) {
        val jwsObject = try {
            JWSObject.parse(jws)
        } catch (e: ParseException) {
            throw SDKRuntimeException("JWS parsing failed", e)
        }
        val algorithm = jwsObject.header.algorithm
        val verifier = when {
            algorithm in listOf(JWSAlgorithm.PS256, JWSAlgorithm.RS256) -> {
                trustedCertificate(jwsObject.header.x509CertChain)
                    .publicKey
                    .let { RSASSAVerifier(it as RSAPublicKey) }
            }
            algorithm == JWSAlgorithm.ES256 -> {
                val ecKey = try {
                    if (jwsObject.header.jwk != null) {
                        // A jwk is used only when it is the key of the trusted certificate.
                        ECKey.parse(jwsObject.header.jwk.toJSONObject())
                            .takeIf { it.toECPublicKey().encoded.contentEquals(trustedCertificate(jwsObject.header.x509CertChain).publicKey.encoded) }
                            ?: throw SDKRuntimeException("The jwk is not the key of the trusted certificate.")
                    } else {
                        if (jwsObject.header.x509CertChain.isEmpty()) {
                            throw SDKRuntimeException("Can not parse JWS to EC key.")
                        }
                        ECKey.parse(trustedCertificate(jwsObject.header.x509CertChain))
                    }
                } catch (e: Exception) {
                    throw SDKRuntimeException("Can not parse JWS to EC key.", e)
                }
                ECDSAVerifier(ecKey)
            }
            else -> throw SDKRuntimeException("Algorithm mismatched")
        }.apply {
            jcaContext.provider = BouncyCastleProviderSingleton.getInstance()
        }

        try {
            if (!jwsObject.verify(verifier)) {
                throw SDKRuntimeException("Can not verified JWS.")
            }
        } catch (e: SDKRuntimeException) {
            throw e
        } catch (e: Exception) {
            throw SDKRuntimeException("Invalid JWS", e)
        }
    }

    /**
     * The first certificate of the x5c [chain], once the chain is validated up to a certificate
     * the platform trusts (the same trust store as TLS).
     *
     * @throws SDKRuntimeException in case that the chain is missing or not trusted.
     */
    private fun trustedCertificate(chain: List<Base64>?): X509Certificate {
        return try {
            val certificates = chain.orEmpty().map { X509CertUtils.parseWithException(it.decode()) }
            val anchors = TLSPatch.systemDefaultTrustManager().acceptedIssuers.map { TrustAnchor(it, null) }.toSet()
            val parameters = PKIXParameters(anchors).apply { isRevocationEnabled = false }
            CertPathValidator.getInstance("PKIX")
                .validate(CertificateFactory.getInstance("X.509").generateCertPath(certificates), parameters)
            certificates.first()
        } catch (e: Exception) {
            throw SDKRuntimeException("The JWS certificate chain is not trusted.", e)
        }
    }

    /**
     * <p>Parse payload part from  specified JWS.</p>
     *
     * @param jws the jws that the payload needs to be extracted.
     * @return payload that extracted from specified JWS as {@link JSONObject}.
     */
    fun parsePayload(jws: String): JSONObject {
        return try {
            JWSObject.parse(jws).payload
                .let {
                    JSONObject(
                        it.toString()
                    )
                }
        } catch (e: ParseException) {
            throw SDKRuntimeException("Parse JWS failed.", e)
        } catch (e: JSONException) {
            throw SDKRuntimeException("Parse payload failed.", e)
        }
    }

    /**
     * This method will generate new ephemeral key pair.
     *
     * @return new key pair.
     */
    fun generateEphemeralKeyPair(): KeyPair {
        return try {
            val bcProvider = BouncyCastleProvider()
            val ecParamSpec = ECGenParameterSpec("P-256")
            val generator = KeyPairGenerator.getInstance("EC", bcProvider)
            generator.initialize(ecParamSpec, SecureRandom())
            generator.generateKeyPair()
        } catch (e: Exception) {
            throw SDKRuntimeException("Generate ephemeral key-pair failed.", e)
        }
    }

    /**
     * Derive the secret key
     *
     * @param publicKey the public key of the receiver part.
     * @param privateKey the private key of the sender party.
     * @param apv the apv message that the two party want to be involve in the key derivation.
     * @return Derivation of an AES key from key agreement parameters.
     */
    fun deriveSecretKey(publicKey: ECPublicKey, privateKey: ECPrivateKey, apv: String): SecretKey {
        return try {
            val derivedSecretKey = ECDH.deriveSharedSecret(publicKey, privateKey, null)
            ConcatKDF("SHA-256").deriveKey(
                derivedSecretKey,
                256,
                ConcatKDF.encodeStringData(null),
                ConcatKDF.encodeDataWithLength(Base64URL.from(null)),
                ConcatKDF.encodeDataWithLength(Base64URL.encode(apv)),
                ConcatKDF.encodeIntData(256),
                ConcatKDF.encodeNoData()
            )
        } catch (e: Exception) {
            throw SDKRuntimeException("Can not generate ECDH secret.", e)
        }
    }

    fun generateRandomString(): String {
        val secureRandom = SecureRandom()
        val nonceByteArray = ByteArray(16)
        secureRandom.nextBytes(nonceByteArray)

        val letters = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (nonceByteArray.indices)
            .map {
                val i = (nonceByteArray[it].toInt() and (letters.size - 1))
                letters[i]
            }
            .joinToString("")
    }
}
