/*
 * Holds one CReq as a Jackson-mapped data class: the message type defaults to CHALLENGE_REQUEST,
 * JsonProperty renames htmlDataEntry and cancelReason to their wire names, and every entry field
 * is nullable so a request carries only the answer it sends.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The challenge request (CReq) sent to the ACS. Unset optional fields are left out of the JSON;
 * the codec adds sdkCounterStoA.
 */
data class ChallengeParameters(
    override val messageType: MessageType = MessageType.CHALLENGE_REQUEST,
    override val messageVersion: String,
    val threeDSServerTransID: String,
    val acsTransID: String,
    val sdkTransID: String,
    val challengeDataEntry: String? = null,
    @JsonProperty("challengeHTMLDataEntry")
    val htmlDataEntry: String? = null,
    @JsonProperty("challengeCancel")
    val cancelReason: ChallengeCancelSource? = null,
    val challengeNoEntry: ChallengeNoDataEntry? = null,
    val resendChallenge: ResendChallenge? = null,
    val whitelistingDataEntry: WhitelistingDataEntry? = null,
    val oobContinue: Boolean? = null
) : ThreeDSObject {

    /**
     * Builds a bare request from a ChallengeInformation, mapping threeDSServerTransactionID and
     * acsTransactionID to the shorter field names and leaving every entry field null; copy() can
     * then set one.
     */
    constructor(challengeInfo: ChallengeInformation) : this(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID
    )
}
