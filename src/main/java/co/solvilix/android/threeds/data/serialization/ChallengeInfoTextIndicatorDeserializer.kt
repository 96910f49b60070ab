/*
 * Maps challengeInfoTextIndicator to DISPLAY for "Y" or DO_NOT_DISPLAY for "N", and throws an
 * SDKProtocolException for anything else.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * For matching value of challengeInfoTextIndicator field.
 */
class ChallengeInfoTextIndicatorDeserializer: JsonDeserializer<ChallengeInfoTextIndicator>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ChallengeInfoTextIndicator? {
        val node = p?.codec?.readTree<JsonNode>(p)
        val value = node?.textValue() ?: ""
        // Here a blank or absent value is reported as invalid format, not missing data, while a
        // non-blank value other than "Y" or "N" is reported as an invalid message.
        if (value.isBlank()) throw SDKProtocolException.invalidFormat("challengeInfoTextIndicator")
        return when (value) {
            "Y" -> ChallengeInfoTextIndicator.DISPLAY
            "N" -> ChallengeInfoTextIndicator.DO_NOT_DISPLAY
            else -> throw SDKProtocolException.invalidMessage("challengeInfoTextIndicator")
        }
    }
}
