package co.solvilix.android.threeds.customization

import androidx.annotation.StyleRes

/**
 * The customizations an app gives the challenge screens; each part left unset keeps the default
 * look. theme is a style resource applied to the challenge activity.
 */
class UiCustomization {
    var labelCustomization = LabelCustomization()
    var textBoxCustomization: TextBoxCustomization? = null
    var toolbarCustomization: ToolbarCustomization? = null
    @StyleRes
    var theme: Int? = null
    val buttonCustomizations = mutableMapOf<ButtonType, ButtonCustomization>()

    fun setButtonCustomization(buttonCustomization: ButtonCustomization, buttonType: ButtonType) {
        buttonCustomizations[buttonType] = buttonCustomization
    }
}
