/*
 * Turns the string errorCode of an error message into an ErrorCode, matching known codes and
 * wrapping anything else.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ErrorCode
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Error Code deserializer convert string to Error Code object
 */
class ErrorCodeDeserializer : JsonDeserializer<ErrorCode>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ErrorCode {
        val node = p?.codec?.readTree<JsonNode>(p)
        // Codes match as exact strings, so "0101" falls to UnknownError with its raw text. A JSON
        // number such as 101 has no text value and gives UnknownError(""). This reader itself
        // never throws for an unmatched code.
        return when(val str = node?.textValue() ?: "") {
            "101" -> ErrorCode.InvalidMessage
            "102" -> ErrorCode.MessageVersionNotSupport
            "103" -> ErrorCode.SentMessagesLimitExceeded
            "201" -> ErrorCode.DataMissing
            "202" -> ErrorCode.CriticalMessageExtensionNotRecognised
            "203" -> ErrorCode.InvalidFormat
            "204" -> ErrorCode.DuplicateData
            "301" -> ErrorCode.TransactionIdNotRecognised
            "302" -> ErrorCode.DataDecryptionFailure
            "303" -> ErrorCode.AccessDenied
            "304" -> ErrorCode.IsoCodeInvalid
            "305" -> ErrorCode.TransactionDataNotValid
            "306" -> ErrorCode.MccNotValid
            "307" -> ErrorCode.SerialNumberNotValid
            "402" -> ErrorCode.TransactionTimedOut
            "403" -> ErrorCode.TransientSystemFailure
            "404" -> ErrorCode.PermanentSystemFailure
            "405" -> ErrorCode.SystemConnectionFailure

            // Not in list, but maybe able to receive a message
            else -> ErrorCode.UnknownError(str)
        }
    }
}
