/*
 * Holds one challenge response message as an immutable, Parcelable value that Jackson can build
 * from JSON and that can be passed between Android components through a Parcel. The annotations
 * carry constraints such as the fixed value CRes, UUID format, non-empty text, length caps and a
 * cap of 10 message extensions. They do nothing alone: a validator must read them by reflection.
 * Rules that span several fields are named through the class-level Conditional annotation.
 */
package co.solvilix.android.threeds.data

import android.os.Parcelable
import co.solvilix.android.threeds.data.conditional.ChallengeResponseConditional
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.validation.Equal
import co.solvilix.android.threeds.data.validation.MaxItem
import co.solvilix.android.threeds.data.validation.MaxLength
import co.solvilix.android.threeds.data.validation.NotEmpty
import co.solvilix.android.threeds.data.validation.UUID
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize

@Conditional(using = ChallengeResponseConditional::class)
@Parcelize
data class ChallengeResponse(
    @field:Equal(value = "CRes") override val messageType: MessageType,
    @field:NotEmpty override val messageVersion: String,
    @field:UUID val threeDSServerTransID: String,
    @field:MaxLength(length = 3) val acsCounterAtoS: String? = null,
    @field:UUID val acsTransID: String,
    @field:NotEmpty val acsHTML: String? = null,
    @field:NotEmpty val acsHTMLRefresh: String? = null,
    val acsUiType: ACSUiType? = null,
    val challengeAddInfo: String? = null,
    val challengeCompletionInd: ChallengeCompletionIndicator,
    @field:MaxLength(length = 45)
    val challengeInfoHeader: String? = null,
    @field:MaxLength(length = 45)
    val challengeInfoLabel: String? = null,
    @field:MaxLength(length = 350)
    val challengeInfoText: String? = null,
    val challengeInfoTextIndicator: ChallengeInfoTextIndicator? = null,
    @param:JsonProperty("challengeSelectInfo")
    val challengeSelectInfoList: List<ChallengeSelectInfo>? = null,
    val expandInfoLabel: String? = null,
    val expandInfoText: String? = null,
    val issuerImage: ImageInfo? = null,
    @field:MaxItem(size = 10) val messageExtension: List<MessageExtension>? = null,
    val oobAppURL: String? = null,
    @field:MaxLength(length = 45)
    val oobAppLabel: String? = null,
    @field:MaxLength(length = 45)
    @field:NotEmpty
    val oobContinueLabel: String? = null,
    val psImage: ImageInfo? = null,
    @field:MaxLength(length = 45)
    val resendInformationLabel: String? = null,
    @field:UUID val sdkTransID: String,
    @field:NotEmpty
    val submitAuthenticationLabel: String? = null,
    @field:MaxLength(length = 64)
    val whitelistingInfoText: String? = null,
    val transStatus: TransactionStatus? = null,
    @field:MaxLength(length = 45)
    val whyInfoLabel: String? = null,
    @field:MaxLength(length = 256)
    val whyInfoText: String? = null
) : ThreeDSObject, Parcelable
