package co.solvilix.android.threeds.customization

/**
 * Represents properties that may be applied to a BorderedEditText.
 *
 * @param borderWidth: the border width of the text box.
 * @param borderColor: the border color of the text box.
 * @param cornerRadius: the corner radius of the text box.
 */
data class TextBoxCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val borderWidth: Int = 0,
    val borderColor: String? = null,
    val cornerRadius: Int = 0
) : Customization {

    /**
     * A null color or font leaves the box unchanged. Width and radius are always applied, even at
     * their default of 0; a size of 0 (not set) leaves the current size.
     */
    internal fun applyStyleToTextBox(textBox: BorderedEditText) {
        borderColor?.toColor()?.let { textBox.setStrokeColor(it) }
        textBox.setStrokeWidth(borderWidth)
        textBox.setCornerRadius(cornerRadius)

        textFontName?.let {
            // The current typeface is kept when no typeface is found in assets.
            it.getTypefaceInAssets(textBox.context.assets)?.let {
                textBox.typeface = it
            }
        }

        textFontColor?.toColor()?.let { textBox.setTextColor(it) }
        textBox.setTextSize(textFontSize)
    }
}
