/*
 * Renders a multi-select challenge as one checkbox per entry of challengeSelectInfoList. Each
 * checkbox is paired with the value it reports. The checkboxes are created once per fragment and
 * reused by every data entry view. getDataEntry joins the values of the checked boxes with commas,
 * in list order. For example, with values "1", "2" and "3" and the first and third boxes checked,
 * it yields "1,3". With none checked it yields an empty string, not null.
 */
package app.challenge

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.applyStyleToTexts
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.MultiSelectChallenge

class MultiSelectChallengeFragment : ChallengeBaseFragment(), MultiSelectChallenge {

    /**
     * The list is built on first access through requireContext, so it needs an attached fragment.
     * A null response or a null select list gives an empty list, and with it an empty layout.
     */
    private val checkboxes: List<Pair<AppCompatCheckBox, String>> by lazy {
        challengeResponse?.challengeSelectInfoList?.map {
            val checkbox = AppCompatCheckBox(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Top and bottom take small_margin, the left side takes checkbox_start_margin,
                    // and the right side takes none.
                    val smallMargin = resources.getDimensionPixelSize(R.dimen.small_margin)
                    setMargins(
                        resources.getDimensionPixelOffset(R.dimen.checkbox_start_margin),
                        smallMargin,
                        0,
                        smallMargin
                    )
                }
                text = it.label
                // Label styling is applied only when a customization with label settings is
                // present.
                uiCustomization?.labelCustomization?.applyStyleToTexts(this)
            }
            // Pairing keeps each label's checkbox tied to the value sent back, so the order of
            // getDataEntry follows the order of the list.
            checkbox to it.value
        } ?: emptyList()
    }

    override fun createDataEntryView(): View? {
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            // Checkboxes are added in the order of challengeSelectInfoList. A recreated view takes
            // the same checkboxes, so each first leaves the layout it was in.
            checkboxes.forEach {
                (it.first.parent as? ViewGroup)?.removeView(it.first)
                addView(it.first)
            }
        }
    }

    /**
     * Boxes are filtered by their current checked state at call time, so the result reflects the
     * state at the moment of submission or inspection.
     */
    override fun getDataEntry(): String? = checkboxes
        .filter { it.first.isChecked }
        .map { it.second }
        .joinToString(",")

    /**
     * Only the checkboxes are returned, in list order, without their values.
     */
    override fun getCheckboxesOrdered(): Array<Any> = checkboxes.map { it.first }.toTypedArray()

    override fun clickSubmitButton() {
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.performClick()
    }

    override fun clickCancelButton() {
        cancelChallenge()
    }

    override fun setWhitelistChecked(isChecked: Boolean) {
        whitelistingInfoCheckBox.isChecked = isChecked
    }

    override fun getChallengeType(): ChallengeType = ChallengeType.MULTI_SELECT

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
        // Only views that are found get cached, so a missing id triggers a fresh lookup on each
        // call.
        return view?.findViewById<View>(id)?.also { cachedViews[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is dropped after the base teardown so that stale views are not served later.
        clearCachedViews()
    }
}
