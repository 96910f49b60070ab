package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.models.TransactionStatus

/**
 * Event signaling a completed transaction.
 * @property sdkTransactionId SDK ID set for this transaction
 * @property transactionStatus Transaction status.
 */
data class CompletionEvent internal constructor(
    val sdkTransactionId: String,
    val transactionStatus: TransactionStatus
) {
    /**
     * Matches the generated data-class format, so a property added to the constructor must also be
     * appended here or it won't print.
     */
    override fun toString(): String = buildString {
        append("CompletionEvent")
        append('(')
        append("sdkTransactionId=").append(sdkTransactionId).append(", ")
        append("transactionStatus=").append(transactionStatus)
        append(')')
    }
}
