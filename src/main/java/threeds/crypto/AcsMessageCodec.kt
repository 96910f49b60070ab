/*
 * Holds the cryptographic session for one challenge. On construction it verifies and parses the
 * signed content, then derives a shared secret from the ACS ephemeral public key and the SDK's
 * private key. encryptData turns an outgoing ThreeDSObject into a compact JWE under that secret,
 * and decryptToJson opens incoming JWEs with it. Each direction keeps its own byte counter that is
 * stamped or checked on every message, so calls must follow message order.
 */
package threeds.crypto

import co.solvilix.android.threeds.crypto.EncryptionUtils
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.ACSContent
import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import app.threeds.internal.JsonDecryptor
import app.threeds.internal.JsonMapper
import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import javax.crypto.SecretKey
import org.json.JSONException
import org.json.JSONObject

internal class AcsMessageCodec(
  challengeInformation: ChallengeInformation,
  initialEphemeralKeyPair: KeyPair
) : JsonDecryptor {
  private val serializer: JsonMapper = JsonMapper.Factory.create()

  val transactionId: String = challengeInformation.acsTransactionID

  /**
   * Both values are assigned once in init, from the parsed signed content and the derived key;
   * sharedSecret serves both directions.
   */
  val acsUrl: String
  val sharedSecret: SecretKey

  /**
   * Expected counter of the next incoming message; decryptToJson compares it with the message and
   * then advances it.
   */
  var sdkCounterAtoS: Byte = 0
  /**
   * Counter written into the next outgoing message; encryptData advances it after each
   * serialization.
   */
  var sdkCounterStoA: Byte = 0

  init {
    val sdkReferenceNumber = challengeInformation.sdkReferenceNumber
    // verifyJws runs inside this call before the payload is read.
    val content = parseAcsSignedContent(challengeInformation.acsSignedContent)
    val acsPubKey = content.acsEphemPubKey.toPublicKey()
    acsUrl = content.acsURL
    // The cast requires an EC key pair; any other key type throws ClassCastException during
    // construction.
    val sdkPrivKey = initialEphemeralKeyPair.private as ECPrivateKey
    // The SDK reference number goes into the derivation along with both keys, so both sides must
    // use the same value to reach the same secret.
    sharedSecret = EncryptionUtils.deriveSecretKey(acsPubKey, sdkPrivKey, sdkReferenceNumber)
  }

  /**
   * Uses the ephemeral key pair held by SDKEphemeralKeyProvider; constructing before that pair
   * exists throws SDKRuntimeException.
   */
  constructor(challengeInformation: ChallengeInformation) : this(
    challengeInformation,
    SDKEphemeralKeyProvider.keyPair
      ?: throw SDKRuntimeException("SDK ephemeral key not created yet.")
  )

  /**
   * Parses JWS message. Sent from the ACS Server to the SDK.
   */
  fun parseAcsSignedContent(acsSignedContent: String): ACSContent {
    EncryptionUtils.verifyJws(acsSignedContent)
    val payload = EncryptionUtils.parsePayload(acsSignedContent)
    return payload.run(serializer::parseAcsContent)
  }

  fun <T : ThreeDSObject> encryptData(data: T): String {
    try {
      val jsonObject = data.run(serializer::toJsonObject)

      // With DIR and A128CBC-HS256 the shared secret is used directly as the 256-bit content key;
      // the transaction ID goes into the kid header.
      val header = JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
        .keyID(transactionId)
        .build()

      // The counter is sent as zero-padded decimal, e.g. 5 becomes "005".
      val counterStr = "%03d".format(sdkCounterStoA)
      jsonObject.put("sdkCounterStoA", counterStr)

      val jwe = JWEObject(header, Payload(jsonObject.toString()))
      // DirectAesEncrypter supplies its own random IV in place of the library default.
      jwe.encrypt(DirectAesEncrypter(sharedSecret))

      val serialized = jwe.serialize()
      // Byte arithmetic wraps: 127 becomes -128, and after 256 increments the counter is 0 again,
      // which is rejected below.
      sdkCounterStoA = (sdkCounterStoA + 1).toByte()

      if (sdkCounterStoA == 0.toByte()) {
        throw SDKProtocolException.dataDecryptionFailure().copy(
          message = "SdkCounterStoA was zero."
        )
      }

      return serialized
    } catch (pe: SDKProtocolException) {
      throw pe
    } catch (e: Exception) {
      throw SDKProtocolException.dataDecryptionFailure(e).copy(
        userFriendlyMessage = "Data could not be encrypted.",
        message = "Data could not be encrypted by the receiving system due to technical or other reason."
      )
    }
  }

  override fun decryptToJson(encryptedData: String): JSONObject {
    try {
      // This is a symmetric encryption scheme (we're using DirectEncryption), so we
      // can reuse the same shared secret for decryption instead of computing it again.
      // However, the secret might be longer than what the encryption algorithm expects for
      // the key, so for A128GCM the last 128 bits are taken as the key.
      var key = sharedSecret.encoded

      val jwe = JWEObject.parse(encryptedData)
      if (jwe.header.encryptionMethod == EncryptionMethod.A128GCM) {
        key = key.copyOfRange(key.size - 16, key.size)
      }
      // A tag that does not verify makes decrypt throw, which the generic catch below reports as a
      // decryption failure.
      jwe.decrypt(DirectDecrypter(key))

      val json = JSONObject(jwe.payload.toString())
      val acsCounterStr = try {
        json.getString("acsCounterAtoS")
      } catch (e: JSONException) {
        throw SDKProtocolException.dataMissing("acsCounterAtoS", e)
      }
      // "005" gives 5; text that is not a number in byte range (-128 to 127) throws
      // NumberFormatException, also reported as a decryption failure.
      val acsCounter = acsCounterStr.toByte()

      // Messages must arrive in order: with sdkCounterAtoS at 2, only a payload carrying "002" is
      // accepted, and a replay or gap is rejected without moving the counter.
      if (sdkCounterAtoS != acsCounter) {
        throw SDKProtocolException.dataDecryptionFailure().copy(
          message = "Incorrect counters(SDKCounterAtoS: $sdkCounterAtoS/ ACSCounterAtoS: $acsCounter)."
        )
      }

      // Advanced only after a match, with the same wrap-to-zero rule as the outgoing counter.
      sdkCounterAtoS = (sdkCounterAtoS + 1).toByte()

      if (sdkCounterAtoS == 0.toByte()) {
        throw SDKProtocolException.dataDecryptionFailure().copy(
          message = "sdkCounterAtoS was zero."
        )
      }

      return json
    } catch (pe: SDKProtocolException) {
      throw pe
    } catch (e: Exception) {
      throw SDKProtocolException.dataDecryptionFailure(e)
    }
  }
}
