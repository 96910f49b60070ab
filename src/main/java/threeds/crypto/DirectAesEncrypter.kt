/*
 * Builds the encrypted parts of a direct-key JWE as the library's DirectEncrypter does, except
 * that the IV is the bytes of a random string from EncryptionUtils. It supports A128CBC-HS256 and
 * A128GCM, uses the key as the content key and returns no encrypted key.
 */
package threeds.crypto

import co.solvilix.android.threeds.crypto.EncryptionUtils
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWECryptoParts
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.KeyLengthException
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.impl.AAD
import com.nimbusds.jose.crypto.impl.AESCBC
import com.nimbusds.jose.crypto.impl.AESGCM
import com.nimbusds.jose.crypto.impl.AlgorithmSupportMessage
import com.nimbusds.jose.crypto.impl.AuthenticatedCipherText
import com.nimbusds.jose.crypto.impl.DeflateHelper
import com.nimbusds.jose.crypto.impl.DirectCryptoProvider
import com.nimbusds.jose.util.Base64URL
import com.nimbusds.jose.util.ByteUtils
import com.nimbusds.jose.util.Container
import javax.crypto.SecretKey

/**
 * Based on [DirectEncrypter], but uses a random IV from [EncryptionUtils].
 */
internal class DirectAesEncrypter(secretKey: SecretKey) : DirectEncrypter(secretKey) {
  override fun encrypt(header: JWEHeader, clearText: ByteArray): JWECryptoParts {
    // Check if the algorithm has been set properly
    val algorithm = header.algorithm
    // Only direct encryption is accepted, since the key is the content key itself.
    if (algorithm != JWEAlgorithm.DIR) {
      throw JOSEException("Invalid algorithm $algorithm")
    }

    // Check the CEK length against the encryption method
    val encryptionMethod = header.encryptionMethod
    // The key length must match the method exactly: A128CBC-HS256 needs 256 bits and A128GCM needs
    // 128, so one key cannot serve both methods.
    if (encryptionMethod.cekBitLength() != ByteUtils.bitLength(key.encoded)) {
      throw KeyLengthException(encryptionMethod.cekBitLength(), encryptionMethod)
    }

    // Compression is applied only when the header asks for it.
    val plainText = DeflateHelper.applyCompression(header, clearText)

    // The AAD comes from the header, so the header is authenticated together with the ciphertext.
    val aad = AAD.compute(header)

    // Generate initialization vector
    val iv = EncryptionUtils.generateRandomString().toByteArray()

    // Encrypt the plain text
    val ct: AuthenticatedCipherText
    if (encryptionMethod == EncryptionMethod.A128CBC_HS256) {
      ct = AESCBC.encryptAuthenticated(
        key,
        iv,
        plainText,
        aad,
        jcaContext.contentEncryptionProvider,
        jcaContext.macProvider
      )
    } else if (encryptionMethod == EncryptionMethod.A128GCM) {
      // AESGCM.encrypt expects the IV wrapped in a Container.
      ct = AESGCM.encrypt(key, Container(iv), plainText, aad, jcaContext.contentEncryptionProvider)
    } else {
      throw JOSEException(
        AlgorithmSupportMessage.unsupportedEncryptionMethod(
          header.encryptionMethod,
          DirectCryptoProvider.SUPPORTED_ENCRYPTION_METHODS
        )
      )
    }

    // The encrypted-key part is null because direct encryption sends none; the IV, ciphertext and
    // tag are base64url encoded.
    return JWECryptoParts(
      header, null,
      Base64URL.encode(iv), Base64URL.encode(ct.cipherText), Base64URL.encode(ct.authenticationTag)
    )
  }
}
