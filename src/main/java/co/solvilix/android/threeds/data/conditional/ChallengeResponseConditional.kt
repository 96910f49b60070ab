/*
 * Checks a ChallengeResponse against rules where a field becomes required only for a given
 * completion indicator or UI type. invoke runs nine private checks in a fixed order, and the first
 * one that fails throws an SDKProtocolException, so later rules are never reached. Each check
 * reads its field through a property reference, so the exception names the field that failed. A
 * missing required value raises dataMissing; only the resend label check raises invalidFormat.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException

/**
 * Conditional validation for [ChallengeResponse]
 *
 * @property data the data to be validated
 */
class ChallengeResponseConditional(override val data: ChallengeResponse) : Conditionable<ChallengeResponse> {

    /**
     * While the challenge is still in progress, the ACS must say which UI to render, so a null
     * acsUiType fails.
     */
    private fun validateAcsUiTypeConditions() {
        if (data.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED) {
            val checkingProperty = ChallengeResponse::acsUiType
            if (checkingProperty.get(data) == null) throw SDKProtocolException.dataMissing(checkingProperty.name)
        }
    }
    private fun validateResendInformationLabelConditions() {
        if (data.acsUiType != ACSUiType.HTML) {
            val checkingProperty = ChallengeResponse::resendInformationLabel
            // A null label passes because the safe call yields null rather than true; only a
            // present but blank label fails. A null acsUiType also counts as not HTML here.
            if (checkingProperty.get(data)?.isBlank() == true) {
                throw SDKProtocolException.invalidFormat(checkingProperty.name)
            }
        }
    }
    /**
     * A completed challenge must carry a final transaction status.
     */
    private fun validateTransactionStatusConditions() {
        if (data.challengeCompletionInd == ChallengeCompletionIndicator.CHALLENGE_COMPLETED) {
            val checkingProperty = ChallengeResponse::transStatus
            if (checkingProperty.get(data) == null) throw SDKProtocolException.dataMissing(checkingProperty.name)
        }
    }
    /**
     * The OOB UI needs a continue label, and a null or whitespace-only label fails.
     */
    private fun validateOobContinueLabelConditions() {
        if (data.acsUiType == ACSUiType.OOB) {
            val checkingProperty = ChallengeResponse::oobContinueLabel
            if (checkingProperty.get(data).isNullOrBlank()) throw SDKProtocolException.dataMissing(checkingProperty.name)
        }
    }
    private fun validateAcsHtmlConditions() {
        if (data.acsUiType == ACSUiType.HTML) {
            val checkingProperty = ChallengeResponse::acsHTML
            if (checkingProperty.get(data).isNullOrBlank()) throw SDKProtocolException.dataMissing(checkingProperty.name)
        }
    }
    private fun validateSubmitAuthenticationLabelConditions() {
        // A null acsUiType matches none of these types, so this check and the later UI-type checks
        // skip it.
        if (data.acsUiType in listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT)) {
            val checkingProperty = ChallengeResponse::submitAuthenticationLabel
            if (checkingProperty.get(data).isNullOrBlank()) throw SDKProtocolException.dataMissing(checkingProperty.name)
        }
    }
    private fun validateChallengeInfoConditions() {
        listOf(
            ChallengeResponse::challengeInfoHeader,
            ChallengeResponse::challengeInfoText
        ).forEach { checkingProperty ->
            if (data.acsUiType in listOf(
                    ACSUiType.TEXT,
                    ACSUiType.SINGLE_SELECT,
                    ACSUiType.MULTI_SELECT,
                    ACSUiType.OOB
                )
            ) {
                if (checkingProperty.get(data).isNullOrBlank()) throw SDKProtocolException.dataMissing(checkingProperty.name)
            }
        }
    }
    private fun validateChallengeSelectInfoListConditions() {
        if (data.acsUiType in listOf(ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT)) {
            val checkingProperty = ChallengeResponse::challengeSelectInfoList
            // An empty list fails as well as a null one.
            if (checkingProperty.get(data).isNullOrEmpty()) throw SDKProtocolException.dataMissing(checkingProperty.name)
        }
    }
    private fun validateChallengeInfoLabelConditions() {
        if (data.acsUiType in listOf(ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT)) {
            val checkingProperty = ChallengeResponse::challengeInfoLabel
            // Unlike the submit label check, this tests for emptiness rather than blankness.
            if (checkingProperty.get(data).isNullOrEmpty()) throw SDKProtocolException.dataMissing(checkingProperty.name)
        }
    }
    /**
     * The acsUiType check runs first, so a response that is still in progress and has no UI type
     * reports that field rather than a field that depends on it.
     */
    override fun invoke() {
        this.validateAcsUiTypeConditions()
        this.validateResendInformationLabelConditions()
        this.validateTransactionStatusConditions()
        this.validateOobContinueLabelConditions()
        this.validateAcsHtmlConditions()
        this.validateSubmitAuthenticationLabelConditions()
        this.validateChallengeInfoConditions()
        this.validateChallengeSelectInfoListConditions()
        this.validateChallengeInfoLabelConditions()
    }
}
