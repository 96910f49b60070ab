/*
 * Models an authentication outcome as a status with optional request and response parts, and
 * reports a fixed message type and an empty version for the ThreeDSObject contract.
 */
package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType

import com.fasterxml.jackson.annotation.JsonProperty

data class AuthenticationResponse(
    val status: AuthenticationStatus,
    val areq: AReq?,
    val ares: ARes?
) : ThreeDSObject {
    override val messageType: MessageType = MessageType.AUTHENTICATION_RESPONSE
    /**
     * Always empty at this level; the nested ARes carries its own messageVersion.
     */
    override val messageVersion: String = ""

    enum class AuthenticationStatus(val value: String) {
        /**
         * Jackson reads and writes each constant by its lowercase string instead of the enum name.
         */
        @JsonProperty("success") SUCCESS("success"),
        @JsonProperty("failed") FAILED("failed"),
        @JsonProperty("challenge_v1") CHALLENGE_V1("challenge_v1"),
        @JsonProperty("challenge") CHALLENGE("challenge")
    }

    data class AReq(val sdkReferenceNumber: String)

    data class ARes(
        val messageVersion: String,
        val threeDSServerTransID: String,
        val acsTransID: String,
        val sdkTransID: String,
        val acsSignedContent: String? = null
    )
}
