package app.challenge

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.parameters.ChallengeParameters
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import app.threeds.internal.ApiClient
import app.threeds.internal.ChallengeRequest
import app.threeds.internal.ErrorMessageRequest
import threeds.crypto.AcsMessageCodec

/**
 * Challenge verifier. A processor of all challenge messages
 *
 * @property secureChannel the secure channel
 * @property challengeInfo the challenge info
 * @property client the client
 */
internal class ChallengeVerifier(
    private val secureChannel: AcsMessageCodec,
    private val challengeInfo: ChallengeInformation,
    private val client: ApiClient
) {
    /**
     * Request challenge
     *
     * @param parameters the parameters
     * @return the challenge response
     */
    @Throws(ErrorMessage::class, SDKProtocolException::class, SDKRuntimeException::class)
    suspend fun requestChallenge(parameters: ChallengeParameters): ChallengeResponse {
        // The secure channel serves both as the message codec and as the source of the ACS URL.
        val challengeRequest = ChallengeRequest.ChallengeRequestFactory(secureChannel, secureChannel.acsUrl, parameters).build()
        return client.execute(challengeRequest)
    }

    /**
     * Request error message
     *
     * @param parameters the parameters
     * @return the error message
     */
    @Throws(SDKProtocolException::class, SDKRuntimeException::class, ErrorMessage::class)
    suspend fun sendErrorMessage(parameters: ErrorMessageParameters): ErrorMessage {
        val errorMessageRequest = ErrorMessageRequest.ErrorMessageRequestFactory(secureChannel, secureChannel.acsUrl, parameters).build()
        return client.execute(errorMessageRequest)
    }

    /**
     * Verify response
     *
     * @param response the response
     */
    @Throws(SDKProtocolException::class)
    fun verifyResponse(response: ChallengeResponse) {
        // Every transaction ID must match the challenge it belongs to; a mismatch in any one
        // rejects the response.
        if ((challengeInfo.threeDSServerTransactionID != response.threeDSServerTransID)
            || (challengeInfo.acsTransactionID != response.acsTransID)
            || (challengeInfo.sdkTransID != response.sdkTransID)
        ) {
            throw SDKProtocolException.transactionIdNotRecognised()
        } else if (challengeInfo.messageVersion != response.messageVersion) {
            throw SDKProtocolException.messageVersionNotSupport()
        } else {
            return  // Messages verified.
        }
    }
}
