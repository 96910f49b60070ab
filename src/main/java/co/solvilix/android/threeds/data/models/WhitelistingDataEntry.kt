/*
 * Maps the cardholder's Y or N whitelisting answer to an enum for JSON.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The cardholder's whitelisting choice (whitelistingDataEntry).
 */
enum class WhitelistingDataEntry {
    @JsonProperty("Y") CONFIRMED,
    @JsonProperty("N") NOT_CONFIRMED
}
