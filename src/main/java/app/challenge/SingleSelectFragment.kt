/*
 * Shows a single-select challenge as a vertical RadioGroup of radio buttons built from the
 * challenge response's select info list, and reports the checked button's value as the data entry.
 * The buttons are created lazily, once per fragment instance, and each is paired with its value.
 * Because of this, createDataEntryView, getDataEntry and selectObject all work on the same list.
 * The other SingleSelectChallenge overrides forward submit, cancel, whitelist, orientation and
 * text-expansion calls to the base fragment. A per-fragment id-to-view cache is emptied whenever
 * the view is destroyed.
 */
package app.challenge

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.applyStyleToTexts
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.SingleSelectChallenge

class SingleSelectFragment : ChallengeBaseFragment(), SingleSelectChallenge {

    /**
     * If the response or its select list is null, the list is empty, so the group shows no buttons
     * and getDataEntry returns null.
     */
    private val radioButtons by lazy {
        challengeResponse?.challengeSelectInfoList?.map { selectInfo ->
            AppCompatRadioButton(context).let {
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                val marginSmall = it.resources.getDimensionPixelSize(R.dimen.small_margin)
                // The small margin is used above and below, the start margin has its own
                // dimension, and the end margin is zero.
                layoutParams.setMargins(
                    it.resources.getDimensionPixelOffset(
                        R.dimen.radio_button_start_margin
                    ), marginSmall, 0, marginSmall
                )

                it.layoutParams = layoutParams
                it.text = selectInfo.label
                uiCustomization?.labelCustomization?.applyStyleToTexts(it)
                // Pairs the button with the value reported when it is checked.
                it to selectInfo.value
            }
        } ?: emptyList()

    }

    override fun createDataEntryView() = RadioGroup(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        orientation = RadioGroup.VERTICAL
        // A recreated view takes the same buttons, so each first leaves the group it was in.
        radioButtons.forEach {
            (it.first.parent as? ViewGroup)?.removeView(it.first)
            addView(it.first)
        }
    }

    /**
     * Returns the value of the first checked button, or null when none is checked.
     */
    override fun getDataEntry(): String? = radioButtons.filter { it.first.isChecked }
        .map { it.second }
        .firstOrNull()

    override fun selectObject(index: Int) {
        // The index is not checked here, so a value outside the list throws
        // IndexOutOfBoundsException.
        radioButtons[index].first.isChecked = true
    }

    override fun clickSubmitButton() {
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.performClick()
    }

    override fun clickCancelButton() {
        cancelChallenge()
    }

    override fun setWhitelistChecked(checked: Boolean) {
        whitelistingInfoCheckBox.isChecked = checked
    }

    override fun getChallengeType() = ChallengeType.SINGLE_SELECT

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun setLandscapeOrientation(locked: Boolean) {
        setLandscapeLocked(locked)
    }

    private val views = mutableMapOf<Int, View?>()

    override fun clearCachedViews() {
        views.clear()
    }

    override fun findCachedView(id: Int): View? {
        var viewToReturn = views[id]
        // A null lookup is not stored, so a miss before the view exists is retried on the next
        // call.
        if (viewToReturn == null) {
            viewToReturn = view?.findViewById(id)
            if (viewToReturn != null) {
                views[id] = viewToReturn
            }
        }
        return viewToReturn
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, and clearing them makes later
        // lookups search the new view.
        clearCachedViews()
    }

}
