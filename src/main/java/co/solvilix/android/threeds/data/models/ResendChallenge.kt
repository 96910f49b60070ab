package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Asks the ACS to send the challenge information again (resendChallenge).
 */
enum class ResendChallenge {
    @JsonProperty("Y") RESEND
}
