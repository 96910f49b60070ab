/*
 * Models an EMVCo protocol error as an Exception carrying an ErrorCode, a developer message and a
 * user-facing one. Companion factories fill those texts for each code and set errorDetail to the
 * element name where one is given. Being a data class, two exceptions are equal when all fields,
 * cause included, match.
 */
package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * An EMVCo protocol error, reported to the ACS as an Erro message with errorCode.
 * errorDetail names the data element at fault where there is one.
 */
data class SDKProtocolException(
    val errorCode: ErrorCode,
    override val message: String,
    val userFriendlyMessage: String,
    override val cause: Throwable? = null,
    val errorDetail: String? = null,
    val errorMessage: String? = null
) : Exception(message, cause) {
    /**
     * Prefers errorMessage and falls back to message; none of the factories below set
     * errorMessage, so for them it is message.
     */
    val errorDescription: String
        get() = errorMessage ?: message

    companion object {
        /**
         * invalidMessage("acsTransID") gives "acsTransID was invalid from receiving message." with
         * errorDetail "acsTransID"; with no name the text begins "Message" and errorDetail stays
         * null.
         */
        fun invalidMessage(name: String? = null, cause: Throwable? = null) = SDKProtocolException(
            ErrorCode.InvalidMessage, "${name ?: "Message"} was invalid from receiving message.",
            "Message received invalid.", cause, name
        )

        fun messageVersionNotSupport() = SDKProtocolException(
            ErrorCode.MessageVersionNotSupport, "Message version was not supported.",
            "Message version number not supported."
        )

        fun dataMissing(name: String?, cause: Throwable? = null) = SDKProtocolException(
            ErrorCode.DataMissing, "$name was missing from receiving message.",
            "Required data element missing.", cause, name
        )

        fun criticalMessageExtensionNotRecognised() = SDKProtocolException(
            ErrorCode.CriticalMessageExtensionNotRecognised, "Critical message extension was not recognised.",
            "Critical message extension not recognised."
        )

        /**
         * Unlike dataMissing, this factory takes a non-null name.
         */
        fun invalidFormat(name: String, cause: Throwable? = null) = SDKProtocolException(
            ErrorCode.InvalidFormat, "$name was invalid format from receiving message.",
            "Format or value of a data element invalid.", cause, name
        )

        /**
         * This factory and the others without a name leave errorDetail null.
         */
        fun transactionIdNotRecognised() = SDKProtocolException(
            ErrorCode.TransactionIdNotRecognised, "Transaction ID was not recognised.",
            "Transaction ID not recognised."
        )

        fun dataDecryptionFailure(cause: Throwable? = null) = SDKProtocolException(
            ErrorCode.DataDecryptionFailure,
            "Data could not be decrypted by the receiving system due to technical or other reason.",
            "Data decryption failure.", cause
        )

        fun transactionTimedOut(cause: Throwable? = null) = SDKProtocolException(
            ErrorCode.TransactionTimedOut, "Transaction was timed out.", "Transaction timed out.", cause
        )
    }
}
