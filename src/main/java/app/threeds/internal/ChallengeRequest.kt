/*
 * Builds the encrypted challenge request to the ACS and decrypts its reply. The factory encrypts
 * the parameters with the codec into a JOSE-typed body, and the same codec stays on the request so
 * HttpExecutor can decrypt a JOSE response through PayloadDecryptor before deserializing it.
 */
package app.threeds.internal

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.parameters.ChallengeParameters
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import threeds.crypto.AcsMessageCodec

internal data class ChallengeRequest(
  override val method: HttpMethod = HttpMethod.POST,
  override val path: HttpUrl,
  private val contentType: MediaType,
  override val payload: RequestBody,
  override val responseType: Class<ChallengeResponse>,
  private val secureChannel: AcsMessageCodec,
) : ThreeDSRequest<ChallengeResponse>, PayloadDecryptor {

  /**
   * Returns the decrypted JSON as text; HttpExecutor turns it back into UTF-8 bytes before
   * checking and deserializing it.
   */
  override fun decrypt(encryptedData: String): String =
    secureChannel.decryptToJson(encryptedData).toString()

  class ChallengeRequestFactory(
    private val secureChannel: AcsMessageCodec,
    private val acsURL: String,
    private val parameters: ChallengeParameters,
  ) {
    fun build(): ChallengeRequest {
      val contentType = ThreeDSRequest.joseMediaType
      return ChallengeRequest(
        path = acsURL.toHttpUrl(),
        contentType = contentType,
        payload = RequestBody.create(
          contentType,
          secureChannel.encryptData(parameters),
        ),
        responseType = ChallengeResponse::class.java,
        secureChannel = secureChannel,
      )
    }
  }
}
