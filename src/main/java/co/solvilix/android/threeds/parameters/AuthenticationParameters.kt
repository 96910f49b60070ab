/*
 * Wraps an authentication request and device details as a Jackson payload, tagged as an
 * authentication request, with device_type fixed to "Android" and the message type and version
 * kept out of the JSON.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.MessageType
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class AuthenticationParameters(
    /**
     * An authentication request object.
     */
    @JsonProperty("areq")
    val areq: AReq,

    /**
     * Information about a device.
     */
    @JsonProperty("device_info")
    val deviceInfo: Map<String, Any>
) : ThreeDSParameters, ThreeDSObject {
    @JsonIgnore
    override val messageType = MessageType.AUTHENTICATION_REQUEST

    @JsonIgnore
    override val messageVersion: String = ""

    /**
     * Declared in the body, so it is outside the generated equals, hashCode and copy.
     */
    @JsonProperty("device_type")
    val deviceType: String = "Android"

    /**
     * Every field defaults to null, so any subset can be set.
     */
    data class AReq(
        val sdkAppID: String? = null,
        val sdkEphemPubKey: EphemPubKey? = null,
        val sdkTransID: String? = null,
        val sdkMaxTimeout: Int? = null
    )
}
