/*
 * Gives each EMVCo error code a singleton, with UnknownError for any other code. Jackson writes
 * the value through the JsonValue getter and reads through ErrorCodeDeserializer, and toString
 * yields the same bare code.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ErrorCodeDeserializer
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * EMVCo error codes (errorCode), written as their value.
 */
@JsonDeserialize(using = ErrorCodeDeserializer::class)
sealed class ErrorCode(@get:JsonValue val value: String) {
    object InvalidMessage : ErrorCode("101")
    object MessageVersionNotSupport : ErrorCode("102")
    object SentMessagesLimitExceeded : ErrorCode("103")
    object DataMissing : ErrorCode("201")
    object CriticalMessageExtensionNotRecognised : ErrorCode("202")
    object InvalidFormat : ErrorCode("203")
    object DuplicateData : ErrorCode("204")
    object TransactionIdNotRecognised : ErrorCode("301")
    object DataDecryptionFailure : ErrorCode("302")
    object AccessDenied : ErrorCode("303")
    object IsoCodeInvalid : ErrorCode("304")
    object TransactionDataNotValid : ErrorCode("305")
    object MccNotValid : ErrorCode("306")
    object SerialNumberNotValid : ErrorCode("307")
    object TransactionTimedOut : ErrorCode("402")
    object TransientSystemFailure : ErrorCode("403")
    object PermanentSystemFailure : ErrorCode("404")
    object SystemConnectionFailure : ErrorCode("405")
    /**
     * A new instance is made per use, with no equals of its own, so codes are compared by value.
     */
    class UnknownError(value: String) : ErrorCode(value)

    /**
     * String templates therefore show the code alone, e.g. "101" for InvalidMessage.
     */
    override fun toString(): String = value
}
