package co.solvilix.android.threeds.customization

import android.widget.TextView

/**
 * Represents properties that may be applied to labels, including heading labels.
 *
 * @param headingTextFontName: the font name of the heading label element.
 * @param headingTextColor: the text color of the heading label element.
 */
data class LabelCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val headingTextColor: String? = null,
    val headingTextFontName: String? = null,
    val headingTextFontSize: Int = 0
) : Customization {

    /**
     * Color and font change only when non-null. The heading size is applied unless
     * useDefaultTextSize is true; a size of 0 (not set) leaves the current size.
     */
    private fun applyStyleToHeaderText(textView: TextView, useDefaultTextSize: Boolean = false) {
        headingTextColor?.let { textView.setTextColor(it) }
        headingTextFontName?.let { textView.setFontName(it) }
        if (!useDefaultTextSize) {
            textView.setTextSize(headingTextFontSize)
        }
    }

    /**
     * Every view in the array gets the same heading style and the same useDefaultTextSize choice.
     */
    internal fun applyStyleToHeaderTexts(textViews: Array<TextView>, useDefaultTextSize: Boolean = false) {
        textViews.forEach {
            applyStyleToHeaderText(it, useDefaultTextSize)
        }
    }
}
