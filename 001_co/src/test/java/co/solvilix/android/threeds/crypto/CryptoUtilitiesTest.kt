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
import threeds.crypto.toPublicKey
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CryptoUtilitiesTest {

    private val ec = EncryptionUtils.generateEphemeralKeyPair()
    private val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    private fun x5c(kp: KeyPair, alg: String) = Base64.encode(JcaX509CertificateConverter().getCertificate(
        JcaX509v3CertificateBuilder(X500Name("CN=t"), BigInteger.ONE, Date(), Date(System.currentTimeMillis() + 86400000),
            X500Name("CN=t"), kp.public).build(JcaContentSignerBuilder(alg).build(kp.private))).encoded)

    private fun jws(header: JWSHeader, signer: com.nimbusds.jose.JWSSigner) =
        JWSObject(header, Payload("{\"a\":\"b\"}")).apply { sign(signer) }.serialize()

    private fun esJwk() = jws(JWSHeader.Builder(JWSAlgorithm.ES256)
        .jwk(ECKey.Builder(Curve.P_256, ec.public as ECPublicKey).build()).build(), ECDSASigner(ec.private as ECPrivateKey))

    @Test
    fun rsaKeyGivesJweTheMatchingPrivateKeyDecrypts() {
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
        val key = EncryptionUtils.deriveSecretKey(jwe.header.ephemeralPublicKey.toECKey().toECPublicKey(),
            ec.private as ECPrivateKey, "ds-1")
        val plain = AESCBC.decryptAuthenticated(key, jwe.iv.decode(), jwe.cipherText.decode(),
            jwe.parsedParts[0].toString().toByteArray(), jwe.authTag.decode(), null, null)
        assertEquals("hello", String(plain))
    }

    @Test
    fun ecKeyWithoutDsIdAndOtherKeysAreRefused() {
        assertThrows(SDKRuntimeException::class.java) { DeviceInfoEncryption(ec.public).encrypt("{}") }
        val ed = KeyPairGenerator.getInstance("Ed25519").genKeyPair().public
        assertThrows(SDKRuntimeException::class.java) { DeviceInfoEncryption(ed, "ds-1").encrypt("{}") }
    }

    @Test
    fun parsePemEncodedReadsRsaAndEcKeys() {
        for (key in listOf(rsa.public, ec.public)) {
            val pem = "-----BEGIN PUBLIC KEY-----\n" + java.util.Base64.getMimeEncoder().encodeToString(key.encoded) +
                "\n-----END PUBLIC KEY-----\n"
            assertArrayEquals(key.encoded, EncryptionUtils.parsePemEncoded(pem).encoded)
        }
        assertThrows(SDKRuntimeException::class.java) { EncryptionUtils.parsePemEncoded("garbage") }
    }

    @Test
    fun verifyJwsAcceptsEs256AndRsaSignatures() {
        EncryptionUtils.verifyJws(esJwk())
        EncryptionUtils.verifyJws(jws(JWSHeader.Builder(JWSAlgorithm.ES256).x509CertChain(listOf(x5c(ec, "SHA256withECDSA")))
            .build(), ECDSASigner(ec.private as ECPrivateKey)))
        for (alg in listOf(JWSAlgorithm.RS256, JWSAlgorithm.PS256)) {
            EncryptionUtils.verifyJws(jws(JWSHeader.Builder(alg).x509CertChain(listOf(x5c(rsa, "SHA256withRSA"))).build(),
                RSASSASigner(rsa.private)))
        }
    }

    @Test
    fun verifyJwsRefusesTamperedSignatureAndOtherAlgorithm() {
        val parts = esJwk().split(".")
        val bad = parts[2].toCharArray().apply { this[5] = if (this[5] == 'A') 'B' else 'A' }
        assertThrows(SDKRuntimeException::class.java) { EncryptionUtils.verifyJws("${parts[0]}.${parts[1]}.${String(bad)}") }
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
        assertArrayEquals(
            EncryptionUtils.deriveSecretKey(ec.public as ECPublicKey, other.private as ECPrivateKey, "ds-1").encoded,
            EncryptionUtils.deriveSecretKey(other.public as ECPublicKey, ec.private as ECPrivateKey, "ds-1").encoded)
    }

    @Test
    fun ecPublicKeyBecomesEphemPubKey() {
        val epk = EncryptionUtils.parseECPublicKeyToEphemPubKey(ec.public as ECPublicKey)
        assertEquals("EC" to "P-256", epk.kty to epk.crv)
        assertEquals((ec.public as ECPublicKey).w, epk.toPublicKey().w)
    }
}
