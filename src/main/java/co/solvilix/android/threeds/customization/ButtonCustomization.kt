package co.solvilix.android.threeds.customization

/**
 * Represents properties that may be applied to a RoundedButton.
 *
 * @param backgroundColor: the background color of the button.
 * @param cornerRadius: the corner radius of the button, in dp.
 */
data class ButtonCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val backgroundColor: String? = null,
    val cornerRadius: Int = 0
) : Customization {

    internal fun applyStyleToButton(button: RoundedButton) {
        backgroundColor?.toColor()?.let { button.buttonBackgroundColor = it }
        button.cornerRadius = cornerRadius
        applyStyleToTexts(button)
    }
}
