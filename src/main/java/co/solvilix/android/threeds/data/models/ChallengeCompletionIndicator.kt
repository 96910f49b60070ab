/*
 * Maps challengeCompletionInd Y and N to completed or not completed; reading goes through
 * ChallengeCompletionIndicatorDeserializer, and the JsonProperty names are what Jackson writes.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ChallengeCompletionIndicatorDeserializer
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Whether the challenge is completed (challengeCompletionInd).
 */
@JsonDeserialize(using = ChallengeCompletionIndicatorDeserializer::class)
enum class ChallengeCompletionIndicator {
    @JsonProperty("Y") CHALLENGE_COMPLETED,
    @JsonProperty("N") CHALLENGE_NOT_COMPLETED
}
