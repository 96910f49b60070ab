/*
 * Handles an out-of-band challenge, which has no data entry. Both createDataEntryView and
 * getDataEntry return null. The additional info text is hidden once the activity is created.
 * refreshUi shows it only when the response carries non-blank challengeAddInfo, and in that case
 * it hides the description text and the indicator image.
 */
package app.challenge

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.OutOfBandChallenge

class OutOfBandChallengeFragment : ChallengeBaseFragment(), OutOfBandChallenge {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // It starts hidden, so it appears only through refreshUi.
        challengeAdditionalInfoText.isVisible = false
    }

    override fun createDataEntryView(): View? {
        return null
    }

    override fun refreshUi() {
        // A null response, null info or blank info leaves every view as it is. Nothing here shows
        // the description or the indicator again once they are hidden.
        if (!challengeResponse?.challengeAddInfo.isNullOrBlank()) {
            challengeAdditionalInfoText.isVisible = true
            challengeInfoDescriptionText.isVisible = false
            challengeInfoIndicatorImage.isVisible = false
        }
    }

    override fun getDataEntry(): String? = null

    override fun clickSubmitButton() {
        listener?.onProcessingScreenShow()
        // The listener is told the processing screen shows before the submit click runs.
        submitAuthenticationButton.performClick()
    }

    override fun clickCancelButton() {
        cancelChallenge()
    }

    override fun setWhitelistChecked(isChecked: Boolean) {
        whitelistingInfoCheckBox.isChecked = isChecked
    }

    override fun getChallengeType(): ChallengeType = ChallengeType.OUT_OF_BAND

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun setLandscapeOrientation(isEnabled: Boolean) {
        setLandscapeLocked(isEnabled)
    }

    private val cachedViews = mutableMapOf<Int, View>()

    override fun clearCachedViews() {
        cachedViews.clear()
    }

    override fun findCachedView(id: Int): View? {
        cachedViews[id]?.let { return it }
        // A miss is cached only when findViewById finds the view.
        return view?.findViewById<View>(id)?.also { cachedViews[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
