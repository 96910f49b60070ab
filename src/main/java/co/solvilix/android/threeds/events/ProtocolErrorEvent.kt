/*
 * Pairs a transaction ID with its protocol ErrorMessage as a throwable event.
 */
package co.solvilix.android.threeds.events

/**
 * The internal constructor means only this module can create it.
 */
data class ProtocolErrorEvent internal constructor(
    val transactionId: String,
    val errorMessage: ErrorMessage
) : Exception()
