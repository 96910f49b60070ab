package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent

/**
 * ErrorMessage
 *
 * Provides specifics on an error that occurred during 3-D Secure processing.
 */
data class ErrorMessage internal constructor(
    override val messageType: MessageType = MessageType.ERROR,
    override val messageVersion: String,

    val threeDSServerTransID: String? = null,
    val acsTransID: String? = null,
    val dsTransID: String? = null,
    val sdkTransID: String? = null,
    val errorCode: ErrorCode? = null,
    val errorMessageType: MessageType? = null,
    val errorComponent: ThreeDSComponent? = null,
    val errorDescription: String? = null,
    val errorDetail: String? = null

) : ThreeDSObject, Exception() {
    /**
     * Replaces Throwable's default "class: message" form, so stack traces and logs show every
     * field. Exception() gets no message, so the Throwable message property stays null.
     */
    override fun toString(): String = buildString {
        append("ErrorMessage")
        append('(')
        append("messageType=").append(messageType).append(", ")
        append("messageVersion=").append(messageVersion).append(", ")

        // Optional IDs are appended as is, so an unset one prints as "null", not an empty string.
        append("threeDSServerTransID=").append(threeDSServerTransID).append(", ")
        append("acsTransID=").append(acsTransID).append(", ")
        append("dsTransID=").append(dsTransID).append(", ")
        append("sdkTransID=").append(sdkTransID).append(", ")
        append("errorCode=").append(errorCode).append(", ")
        append("errorMessageType=").append(errorMessageType).append(", ")
        append("errorComponent=").append(errorComponent).append(", ")
        append("errorDescription=").append(errorDescription).append(", ")
        append("errorDetail=").append(errorDetail)

        append(')')
    }
}
