package co.solvilix.android.threeds.events

data class ProtocolErrorEvent internal constructor(
    val transactionId: String,
    val errorMessage: ErrorMessage
) : Exception() {
    override fun toString(): String = buildString {
        append("ProtocolErrorEvent")
        append('(')
        append("transactionId=").append(transactionId).append(", ")
        // Uses ErrorMessage's own toString, so its full field list prints nested in the
        // parentheses.
        append("errorMessage=").append(errorMessage)
        append(')')
    }
}
