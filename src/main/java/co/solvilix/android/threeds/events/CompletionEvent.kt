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
)
