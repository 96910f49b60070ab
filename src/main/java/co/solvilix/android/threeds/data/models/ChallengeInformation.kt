package co.solvilix.android.threeds.data.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * What a challenge needs from the ARes and AReq, handed to the challenge screen.
 */
@Parcelize
data class ChallengeInformation(
    val threeDSServerTransactionID: String,
    val acsTransactionID: String,
    val acsSignedContent: String,
    val sdkTransID: String,
    val threeDSRequestorAppURL: String?,
    val messageVersion: String,
    val sdkReferenceNumber: String
) : Parcelable
