package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.events.ErrorMessage

/**
 * messageType defaults to ERROR. Neither secondary constructor sets dsTransID, so it is always
 * null in errors built from a challenge.
 */
data class ErrorMessageParameters(
    /**
     * Identifies the type of message that is being sent
     */
    override val messageType: MessageType = MessageType.ERROR,

    /**
     * Identifies the version of the 3DS Specification with which this
     * message conforms.
     */
    override val messageVersion: String,

    /**
     * Universally unique transaction identifier assigned by the 3DS Server
     * to identify a single transaction.
     */
    val threeDSServerTransID: String? = null,

    /**
     * Universally unique transaction identifier assigned by the DS to identify
     * a single transaction.
     */
    val dsTransID: String? = null,

    /**
     * Universally unique transaction identifier assigned by the ACS to identify
     * a single transaction.
     */
    val acsTransID: String? = null,

    /**
     * Universally unique transaction identifier assigned by the 3DS SDK to identify
     * a single transaction.
     */
    val sdkTransID: String? = null,

    /**
     * Code indicating the type of problem identified in the message.
     */
    val errorCode: ErrorCode? = null,

    /**
     * Identifies the Message Type that was identified as erroneous.
     */
    val errorMessageType: MessageType? = null,

    /**
     * Identifies the 3-D Secure component from which the error message originated.
     */
    val errorComponent: ThreeDSComponent? = null,

    /**
     * Text describing the error, specific to the implementation.
     */
    val errorDescription: String? = null,

    /**
     * Technical text from implementation around the error.
     */
    val errorDetail: String? = null
) : ThreeDSObject, ThreeDSParameters {

    /**
     * Reports a problem found in a challenge response. The erroneous message type is always
     * CHALLENGE_RESPONSE and the component is always THREE_DS_SDK. The version and transaction IDs
     * come from challengeInfo, so the report refers to the same transaction.
     */
    constructor(challengeInfo: ChallengeInformation, error: ErrorMessage) : this(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        errorCode = error.errorCode,
        errorMessageType = MessageType.CHALLENGE_RESPONSE,
        errorComponent = ThreeDSComponent.THREE_DS_SDK,
        errorDescription = error.errorDescription,
        errorDetail = error.errorDetail
    )

    /**
     * Uses the same mapping as the ErrorMessage constructor, but takes the code, description and
     * detail from the exception. Change both constructors together so that reports stay
     * consistent.
     */
    constructor(challengeInfo: ChallengeInformation, exception: SDKProtocolException) : this(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        errorCode = exception.errorCode,
        errorMessageType = MessageType.CHALLENGE_RESPONSE,
        errorComponent = ThreeDSComponent.THREE_DS_SDK,
        errorDescription = exception.errorDescription,
        errorDetail = exception.errorDetail
    )
}
