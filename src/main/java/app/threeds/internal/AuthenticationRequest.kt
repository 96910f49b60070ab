/*
 * Describes the authentication call to the 3DS server: a POST of the parameters as a JSON body,
 * expecting an AuthenticationResponse back.
 */
package app.threeds.internal

import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody

internal data class AuthenticationRequest(
  private val threeDsServerUrl: String,
  private val parameters: AuthenticationParameters,
) : ThreeDSRequest<AuthenticationResponse> {

  /**
   * toHttpUrl throws on a malformed URL, so a bad server address fails when this request is
   * constructed, not when it is sent.
   */
  override val path: HttpUrl = threeDsServerUrl.toHttpUrl()

  override val method: HttpMethod = HttpMethod.POST

  override val responseType = AuthenticationResponse::class.java

  val contentType = ThreeDSRequest.jsonMediaType

  override val payload: RequestBody = RequestBody.create(
    contentType,
    JsonMapper.Factory.create().serialize(parameters),
  )
}
