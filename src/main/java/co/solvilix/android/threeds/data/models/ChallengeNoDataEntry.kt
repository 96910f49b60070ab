package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Sent when the cardholder submitted no data (challengeNoEntry).
 */
enum class ChallengeNoDataEntry {
    @JsonProperty("Y") NO_DATA_ENTRY
}
