/*
 * Builds the encrypted error message sent to the ACS in the same way as the challenge request: the
 * factory encrypts the parameters into a JOSE body and keeps the codec so that a JOSE reply can be
 * decrypted.
 */
package app.threeds.internal

import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import threeds.crypto.AcsMessageCodec

/**
 * HttpExecutor checks for this type: a 2xx body carrying an errorCode is returned as this
 * request's result instead of being thrown.
 */
internal data class ErrorMessageRequest(
  override val method: HttpMethod = HttpMethod.POST,
  override val path: HttpUrl,
  private val contentType: MediaType,
  override val payload: RequestBody,
  override val responseType: Class<ErrorMessage>,
  private val secureChannel: AcsMessageCodec,
) : ThreeDSRequest<ErrorMessage>, PayloadDecryptor {

  /**
   * Lets HttpExecutor turn a JOSE reply into JSON text before it is deserialized into an
   * ErrorMessage.
   */
  override fun decrypt(encryptedData: String): String =
    secureChannel.decryptToJson(encryptedData).toString()

  class ErrorMessageRequestFactory(
    private val secureChannel: AcsMessageCodec,
    private val acsURL: String,
    private val parameters: ErrorMessageParameters,
  ) {
    fun build(): ErrorMessageRequest {
      val contentType = ThreeDSRequest.joseMediaType
      return ErrorMessageRequest(
        path = acsURL.toHttpUrl(),
        contentType = contentType,
        payload = secureChannel.encryptData(parameters)
          .toRequestBody(contentType),
        responseType = ErrorMessage::class.java,
        secureChannel = secureChannel,
      )
    }
  }
}
