/*
 * Exercises the SDK's crypto helpers under Robolectric: device-info encryption to RSA and EC keys,
 * PEM parsing, JWS verification, ECDH key derivation and conversion of an EC key to the
 * ephemeral-key form. JUnit 4 builds a new instance for each test, so the key pairs and
 * certificates below are fresh every time. Signatures meant to pass use certificates issued by the
 * root of ThreeDSServerStandIn, which the JVM trusts. Signatures meant to fail use a bare JWK or a
 * certificate that the key signed for itself. Every expected refusal surfaces as an
 * SDKRuntimeException.
 */
package co.solvilix.android.threeds.crypto

import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.MACSigner
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.crypto.impl.AESCBC
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.util.Base64
import com.nimbusds.jwt.EncryptedJWT
import okhttp3.tls.HeldCertificate
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ThreeDSServerStandIn
import threeds.crypto.toPublicKey
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CryptoUtilitiesTest {

    /**
     * Treated below as a P-256 pair: its private half derives ECDH keys, and its public half must
     * convert to curve P-256.
     */
    private val ec = EncryptionUtils.generateEphemeralKeyPair()
    private val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    /**
     * Self-signed X.509 certificate for kp, with subject and issuer both CN=t and serial 1, valid
     * from now for 86,400,000 ms (24 hours) and signed with kp's own private key using the JCA
     * algorithm alg; returns the standard Base64 of its DER form, which is how an x5c entry is
     * encoded.
     */
    private fun x5c(kp: KeyPair, alg: String) = Base64.encode(JcaX509CertificateConverter().getCertificate(
        JcaX509v3CertificateBuilder(X500Name("CN=t"), BigInteger.ONE, Date(), Date(System.currentTimeMillis() + 86400000),
            X500Name("CN=t"), kp.public).build(JcaContentSignerBuilder(alg).build(kp.private))).encoded)

    /**
     * Compact JWS of {"a":"b"}; the signer must suit the algorithm in the header or sign() throws.
     */
    private fun jws(header: JWSHeader, signer: com.nimbusds.jose.JWSSigner) =
        JWSObject(header, Payload("{\"a\":\"b\"}")).apply { sign(signer) }.serialize()

    /** Certificates of the stand-in's root, which the test JVM trusts as the platform would. */
    private fun trusted(held: HeldCertificate.Builder) = held.signedBy(ThreeDSServerStandIn.certificateAuthority).build()
    /**
     * Reading certificateAuthority initialises the ThreeDSServerStandIn object, whose init writes
     * the JVM trust store before any verification runs.
     */
    private val trustedEc = trusted(HeldCertificate.Builder().ecdsa256())
    private val trustedRsa = trusted(HeldCertificate.Builder().rsa2048())
    /**
     * The chain holds only the leaf, so the verifier has to reach the root among the certificates
     * the JVM trusts.
     */
    private fun chain(held: HeldCertificate) = listOf(Base64.encode(held.certificate.encoded))
    private fun jwk(key: KeyPair) = ECKey.Builder(Curve.P_256, key.public as ECPublicKey).build()

    /**
     * Accepted form: the header carries the signing key as a JWK and also that key's certificate
     * from the trusted root.
     */
    private fun esJwk() = jws(JWSHeader.Builder(JWSAlgorithm.ES256).jwk(jwk(trustedEc.keyPair))
        .x509CertChain(chain(trustedEc)).build(), ECDSASigner(trustedEc.keyPair.private as ECPrivateKey))

    @Test
    fun rsaKeyGivesJweTheMatchingPrivateKeyDecrypts() {
        // An RSA key selects RSA-OAEP-256 with A128CBC-HS256, and the matching private key must
        // recover the claims.
        val jwt = EncryptedJWT.parse(DeviceInfoEncryption(rsa.public).encrypt("{\"a\":\"b\"}"))
        assertEquals(JWEAlgorithm.RSA_OAEP_256, jwt.header.algorithm)
        assertEquals(EncryptionMethod.A128CBC_HS256, jwt.header.encryptionMethod)
        jwt.decrypt(RSADecrypter(rsa.private))
        assertEquals("b", jwt.jwtClaimsSet.getStringClaim("a"))
    }

    @Test
    fun ecKeyGivesEcdhEsJweWithEphemeralKey() {
        val jwe = JWEObject.parse(DeviceInfoEncryption(ec.public, "ds-1").encrypt("hello"))
        assertEquals(JWEAlgorithm.ECDH_ES, jwe.header.algorithm)
        // The receiving side is rebuilt by hand: the header's epk with the receiver's private key
        // and the same DS id gives the content key directly, which then opens the AES-CBC/HMAC
        // ciphertext, with the ASCII of the encoded protected header as additional authenticated
        // data.
        val key = EncryptionUtils.deriveSecretKey(jwe.header.ephemeralPublicKey.toECKey().toECPublicKey(),
            ec.private as ECPrivateKey, "ds-1")
        val plain = AESCBC.decryptAuthenticated(key, jwe.iv.decode(), jwe.cipherText.decode(),
            jwe.parsedParts[0].toString().toByteArray(), jwe.authTag.decode(), null, null)
        assertEquals("hello", String(plain))
    }

    @Test
    fun ecKeyWithoutDsIdAndOtherKeysAreRefused() {
        // EC encryption requires a DS id, and an Ed25519 key is refused even when one is given.
        assertThrows(SDKRuntimeException::class.java) { DeviceInfoEncryption(ec.public).encrypt("{}") }
        val ed = KeyPairGenerator.getInstance("Ed25519").genKeyPair().public
        assertThrows(SDKRuntimeException::class.java) { DeviceInfoEncryption(ed, "ds-1").encrypt("{}") }
    }

    @Test
    fun parsePemEncodedReadsRsaAndEcKeys() {
        for (key in listOf(rsa.public, ec.public)) {
            // MIME Base64 breaks the body into 76-character lines, so the parser must accept line
            // breaks inside the key and still return the same DER bytes.
            val pem = "-----BEGIN PUBLIC KEY-----\n" + java.util.Base64.getMimeEncoder().encodeToString(key.encoded) +
                "\n-----END PUBLIC KEY-----\n"
            assertArrayEquals(key.encoded, EncryptionUtils.parsePemEncoded(pem).encoded)
        }
        assertThrows(SDKRuntimeException::class.java) { EncryptionUtils.parsePemEncoded("garbage") }
    }

    @Test
    fun verifyJwsAcceptsEs256AndRsaSignaturesOfTrustedCertificates() {
        EncryptionUtils.verifyJws(esJwk())
        // Also accepted: a certificate chain with no JWK, for ES256 and for both RSA schemes,
        // RS256 and PS256.
        EncryptionUtils.verifyJws(jws(JWSHeader.Builder(JWSAlgorithm.ES256).x509CertChain(chain(trustedEc)).build(),
            ECDSASigner(trustedEc.keyPair.private as ECPrivateKey)))
        for (alg in listOf(JWSAlgorithm.RS256, JWSAlgorithm.PS256)) {
            EncryptionUtils.verifyJws(jws(JWSHeader.Builder(alg).x509CertChain(chain(trustedRsa)).build(),
                RSASSASigner(trustedRsa.keyPair.private)))
        }
    }

    @Test
    fun verifyJwsRefusesKeysAndCertificatesTheSignerMadeItself() {
        val es = ECDSASigner(ec.private as ECPrivateKey)
        // Each of these is refused: a JWK with no certificate, a JWK of another key beside a
        // trusted chain, a self-signed EC certificate and a self-signed RSA certificate.
        val selfMade = listOf(
            jws(JWSHeader.Builder(JWSAlgorithm.ES256).jwk(jwk(ec)).build(), es),
            jws(JWSHeader.Builder(JWSAlgorithm.ES256).jwk(jwk(ec)).x509CertChain(chain(trustedEc)).build(), es),
            jws(JWSHeader.Builder(JWSAlgorithm.ES256).x509CertChain(listOf(x5c(ec, "SHA256withECDSA"))).build(), es),
            jws(JWSHeader.Builder(JWSAlgorithm.RS256).x509CertChain(listOf(x5c(rsa, "SHA256withRSA"))).build(), RSASSASigner(rsa.private)),
        )
        selfMade.forEach { assertThrows(SDKRuntimeException::class.java) { EncryptionUtils.verifyJws(it) } }
    }

    @Test
    fun verifyJwsRefusesTamperedSignatureAndOtherAlgorithm() {
        val parts = esJwk().split(".")
        // Character 5 of the signature always changes, from A to B or from anything else to A, so
        // the signature no longer matches.
        val bad = parts[2].toCharArray().apply { this[5] = if (this[5] == 'A') 'B' else 'A' }
        assertThrows(SDKRuntimeException::class.java) { EncryptionUtils.verifyJws("${parts[0]}.${parts[1]}.${String(bad)}") }
        // A JWS signed with HS256, which has no key or certificate in its header, is refused as
        // well.
        val hs = jws(JWSHeader(JWSAlgorithm.HS256), MACSigner(ByteArray(32)))
        assertThrows(SDKRuntimeException::class.java) { EncryptionUtils.verifyJws(hs) }
    }

    @Test
    fun parsePayloadGivesTheJsonBody() {
        assertEquals("b", EncryptionUtils.parsePayload(esJwk()).getString("a"))
    }

    @Test
    fun deriveSecretKeyGivesBothPartiesTheSameKey() {
        val other = EncryptionUtils.generateEphemeralKeyPair()
        // ECDH is symmetric: each private key combined with the other party's public key and the
        // same DS id gives identical key bytes.
        assertArrayEquals(
            EncryptionUtils.deriveSecretKey(ec.public as ECPublicKey, other.private as ECPrivateKey, "ds-1").encoded,
            EncryptionUtils.deriveSecretKey(other.public as ECPublicKey, ec.private as ECPrivateKey, "ds-1").encoded)
    }

    @Test
    fun ecPublicKeyBecomesEphemPubKey() {
        val epk = EncryptionUtils.parseECPublicKeyToEphemPubKey(ec.public as ECPublicKey)
        // The converted key states kty EC and curve P-256, and converting it back yields the same
        // curve point.
        assertEquals("EC" to "P-256", epk.kty to epk.crv)
        assertEquals((ec.public as ECPublicKey).w, epk.toPublicKey().w)
    }
}
