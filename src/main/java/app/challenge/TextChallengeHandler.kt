/*
 * A text challenge handler without UI actions. Every method except getChallengeType and
 * setLandscapeOrientation does nothing.
 */
package app.challenge

import android.app.Activity
import android.content.pm.ActivityInfo
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.TextChallenge

class TextChallengeHandler(private val activity: Activity) : TextChallenge {

    override fun clickSubmitButton() = Unit
    override fun clickCancelButton() = Unit
    override fun setWhitelistChecked(isChecked: Boolean) = Unit
    override fun getChallengeType(): ChallengeType = ChallengeType.SINGLE_TEXT_INPUT
    override fun expandTextsBeforeScreenshot() = Unit

    override fun setLandscapeOrientation(isEnabled: Boolean) {
        // Passing false leaves the requested orientation as it is. It does not unlock landscape.
        if (isEnabled) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun typeTextChallengeValue(value: String?) = Unit
}
