/*
 * Sets a custom UI through ThreeDSConfig, opens the text challenge through SdkHost and checks that
 * each customized value reaches the views of the TextInputFragment, including that an unparseable
 * colour leaves its button's background colour at 0.
 */
package co.solvilix.android.threeds.customization

import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import app.challenge.TextInputFragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.SdkHost
import co.solvilix.android.threeds.core.ThreeDSConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiCustomizationTest {

    /**
     * ThreeDSConfig.initialize sets shared state, so each test ends by restoring a default config;
     * without this step, the customization would leak into later tests in the same process.
     */
    @After
    fun restoreDefaultConfig() = ThreeDSConfig.initialize(ThreeDSConfig())

    @Test
    fun textChallengeShowsTheCustomization() {
        ThreeDSConfig.initialize(ThreeDSConfig.Builder().uiCustomization(UiCustomization().apply {
            labelCustomization = LabelCustomization(headingTextColor = "#112233", textFontSize = 21)
            textBoxCustomization = TextBoxCustomization(borderWidth = 2, borderColor = "#445566")
            toolbarCustomization = ToolbarCustomization(headerText = "Secure checkout")
            setButtonCustomization(ButtonCustomization(backgroundColor = "#778899"), ButtonType.Submit)
            // Checked at the end: this colour cannot be parsed, and the Resend button is expected
            // to keep a background colour of 0.
            setButtonCustomization(ButtonCustomization(backgroundColor = "not a colour"), ButtonType.Resend)
        }).build())

        val challenge = SdkHost().openChallenge("text")
        val screen = challenge.getCurrentChallenge() as TextInputFragment
        val header = screen.requireView().findViewById<TextView>(R.id.challenge_info_header_text)
        val description = screen.requireView().findViewById<TextView>(R.id.challenge_info_description_text)

        assertEquals(Color.parseColor("#112233"), header.currentTextColor)
        // The heading has no size given, so it keeps a visible one; the given size is set in sp.
        assertTrue(header.textSize > 0f)
        // The textFontSize of 21 is converted from sp to pixels with the display metrics, and the
        // description carries it, not the header.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21f, header.resources.displayMetrics), description.textSize)
        // A data-entry view is built here only to read its border colour.
        assertEquals(Color.parseColor("#445566"), (screen.createDataEntryView() as BorderedEditText).strokeColor)
        assertEquals(Color.parseColor("#778899"), screen.submitAuthenticationButton.buttonBackgroundColor)
        assertEquals("Secure checkout", challenge.supportActionBar?.title.toString())
        assertEquals(0, screen.resendInfoButton.buttonBackgroundColor)
    }
}
