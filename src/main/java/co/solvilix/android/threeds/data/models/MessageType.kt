/*
 * Enumerates the message types, each tied to the short code sent on the wire. Jackson writes a
 * constant as its @JsonProperty code, while reading goes through MessageTypeDeserializer instead
 * of these annotations. Because toString also returns the code, string templates and logs show
 * "CReq" rather than CHALLENGE_REQUEST.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.MessageTypeDeserializer
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Enum Message Type.
 */
@JsonDeserialize(using = MessageTypeDeserializer::class)
enum class MessageType (val value: String) {
    @JsonProperty("AReq")
    AUTHENTICATION_REQUEST("AReq"),
    @JsonProperty("ARes")
    AUTHENTICATION_RESPONSE("ARes"),
    @JsonProperty("pArq")
    PROPRIETARY_AUTHENTICATION_REQUEST("pArq"),
    @JsonProperty("pArs")
    PROPRIETARY_AUTHENTICATION_RESPONSE("pArs"),
    @JsonProperty("CReq")
    CHALLENGE_REQUEST("CReq"),
    @JsonProperty("CRes")
    CHALLENGE_RESPONSE("CRes"),
    @JsonProperty("PReq")
    PREPARATION_REQUEST("PReq"),
    @JsonProperty("PRes")
    PREPARATION_RESPONSE("PRes"),
    @JsonProperty("RReq")
    RESULT_REQUEST("RReq"),
    @JsonProperty("RRes")
    RESULT_RESPONSE("RRes"),
    @JsonProperty("Erro")
    ERROR("Erro")
    ;

    override fun toString(): String = value
}
