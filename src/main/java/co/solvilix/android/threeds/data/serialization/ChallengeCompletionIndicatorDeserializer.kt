/*
 * Maps the challengeCompletionInd field to ChallengeCompletionIndicator. Only the exact strings
 * "Y" and "N" are accepted, and every other input becomes an SDKProtocolException.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Deserializes the challengeCompletionInd field value.
 */
class ChallengeCompletionIndicatorDeserializer : JsonDeserializer<ChallengeCompletionIndicator>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ChallengeCompletionIndicator? {
        val node = p?.codec?.readTree<JsonNode>(p)
        val indicator = node?.textValue() ?: ""
        // An absent value, an empty or whitespace-only string, or a non-string node such as true
        // all count as missing data.
        if (indicator.isBlank()) throw SDKProtocolException.dataMissing("challengeCompletionInd")
        return when (indicator) {
            "Y" -> {
                ChallengeCompletionIndicator.CHALLENGE_COMPLETED
            }
            "N" -> {
                ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED
            }
            else -> {
                // Matching is case-sensitive, so "y" or "Yes" lands here, and the offending value
                // is kept in the wrapped cause's message.
                throw SDKProtocolException.invalidFormat("challengeCompletionInd", IllegalArgumentException("Unexpected $indicator value."))
            }
        }
    }
}
