package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The transaction status (transStatus) a CRes can carry.
 */
enum class TransactionStatus {
    @JsonProperty("Y") AUTHENTICATED,
    @JsonProperty("N") NOT_AUTHENTICATED
}
