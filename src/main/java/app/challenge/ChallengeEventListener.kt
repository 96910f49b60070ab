/*
 * Callbacks a challenge screen uses to report submitted answers, resend and out-of-band continue
 * requests, and changes in processing-screen visibility.
 */
package app.challenge

import co.solvilix.android.threeds.data.models.WhitelistingDataEntry

interface ChallengeEventListener {
    /**
     * Both arguments are nullable, so either one may be absent.
     */
    fun onDataEntrySubmitted(dataEntry: String?, whitelistingDataEntry: WhitelistingDataEntry?)
    fun onHtmlDataEntrySubmitted(htmlDataEntry: String?)
    fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?)
    fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?)
    fun onProcessingScreenShow()
    fun onProcessingScreenDismiss()
}
