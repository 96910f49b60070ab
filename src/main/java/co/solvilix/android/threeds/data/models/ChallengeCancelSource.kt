package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Why a challenge was cancelled (challengeCancel).
 */
enum class ChallengeCancelSource {
    @JsonProperty("01") CARDHOLDER_CANCEL
}
