/*
 * Shows a single-line text input challenge whose typed text is the data entry. The edit field is
 * created lazily, once per fragment instance, styled from the text box customization and given
 * focus. createDataEntryView returns that same instance each time. Submitting also hides the soft
 * keyboard. The other TextChallenge overrides forward actions to the base fragment and keep an
 * id-to-view cache that is cleared when the view is destroyed.
 */
package app.challenge

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import co.solvilix.android.threeds.customization.BorderedEditText
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.TextChallenge

class TextInputFragment : ChallengeBaseFragment(), TextChallenge {

    /**
     * requireContext throws if the fragment is not attached, so the first access has to happen
     * while it is attached.
     */
    private val textField by lazy {
        BorderedEditText(requireContext()).also { editText ->
            editText.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            editText.setSingleLine()
            uiCustomization?.textBoxCustomization?.applyStyleToTextBox(editText)
            editText.requestFocus()
        }
    }

    /**
     * Never null: an empty field gives an empty string.
     */
    override fun getDataEntry(): String? = textField.text.toString()

    override fun submitAnswer() {
        super.submitAnswer()
        val inputManager: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only after the base submit has run.
        inputManager.hideSoftInputFromWindow(view?.windowToken, 0)

    }

    override fun createDataEntryView(): View? = textField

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

    override fun getChallengeType() = ChallengeType.SINGLE_TEXT_INPUT

    override fun expandTextsBeforeScreenshot() {
        expandInfoSections()
    }

    override fun typeTextChallengeValue(textValue: String?) {
        // A null value is typed as an empty string, which clears the field.
        textField.setText(textValue ?: "")
    }

    override fun setLandscapeOrientation(locked: Boolean) {
        setLandscapeLocked(locked)
    }

    private val viewCache = mutableMapOf<Int, View?>()

    override fun clearCachedViews() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        var viewToReturn = viewCache[id]
        // Misses are not cached, so a lookup made before the view exists is tried again later.
        if (viewToReturn == null) {
            viewToReturn = view?.findViewById(id)
            if (viewToReturn != null) {
                viewCache[id] = viewToReturn
            }
        }
        return viewToReturn
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
