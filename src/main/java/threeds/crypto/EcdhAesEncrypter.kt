package threeds.crypto

import co.solvilix.android.threeds.crypto.EncryptionUtils
import com.nimbusds.jose.JWECryptoParts
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.crypto.ECDHEncrypter
import com.nimbusds.jose.crypto.impl.AAD
import com.nimbusds.jose.crypto.impl.AESCBC
import com.nimbusds.jose.crypto.impl.DeflateHelper
import com.nimbusds.jose.util.Base64URL
import java.security.interfaces.ECPublicKey
import javax.crypto.SecretKey

/**
 * Encrypts the content directly with the given secret key using AES/CBC with HMAC and a random IV.
 * No JWE Encrypted Key is produced.
 */
internal class EcdhAesEncrypter(ecPublicKey: ECPublicKey, private val secretKey: SecretKey) : ECDHEncrypter(ecPublicKey, secretKey) {
  /**
   * Skips the parent's key agreement: the given secret key is used as the content key itself, so
   * no encrypted key is produced.
   */
  override fun encrypt(header: JWEHeader?, bytes: ByteArray?): JWECryptoParts {
    val opPlainText = DeflateHelper.applyCompression(header, bytes)

    // Generate JWE IV
    val jweIv = EncryptionUtils.generateRandomString().toByteArray()

    // Compute the Additional Authenticated Data
    val ad = AAD.compute(header)

    val authCipherText = AESCBC.encryptAuthenticated(
      secretKey,
      jweIv,
      opPlainText,
      ad,
      jcaContext.contentEncryptionProvider,
      jcaContext.macProvider
    )

    // The IV, the cipher text and the tag follow the null encrypted key.
    val iv = Base64URL.encode(jweIv)
    val cipherText = Base64URL.encode(authCipherText.cipherText)
    val authTag = Base64URL.encode(authCipherText.authenticationTag)

    return JWECryptoParts(header, null, iv, cipherText, authTag)
  }
}
