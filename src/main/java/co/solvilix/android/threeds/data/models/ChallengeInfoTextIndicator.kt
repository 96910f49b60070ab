package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ChallengeInfoTextIndicatorDeserializer
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Whether the challenge information text is shown with its indicator (challengeInfoTextIndicator).
 */
@JsonDeserialize(using = ChallengeInfoTextIndicatorDeserializer::class)
enum class ChallengeInfoTextIndicator {
    @JsonProperty("Y") DISPLAY,
    @JsonProperty("N") DO_NOT_DISPLAY
}
