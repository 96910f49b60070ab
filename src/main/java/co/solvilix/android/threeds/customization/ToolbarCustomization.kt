package co.solvilix.android.threeds.customization

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.view.MenuItem
import androidx.appcompat.app.ActionBar

/**
 * Represents properties that may be applied to the challenge screen's toolbar.
 *
 * @param backgroundColor: the background color of the toolbar.
 * @param headerText: the title of the toolbar.
 * @param buttonText: the title of the cancel button.
 */
data class ToolbarCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val backgroundColor: String? = null,
    val headerText: String? = null,
    val buttonText: String? = null
) : Customization {

    internal fun applyStyleToActionBar(actionBar: ActionBar) {
        backgroundColor?.toColor()?.let { actionBar.setBackgroundDrawable(ColorDrawable(it)) }
        actionBar.title = styled(actionBar.themedContext, headerText ?: actionBar.title ?: "")
    }

    internal fun applyStyleToCancelMenu(context: Context, cancelMenu: MenuItem) {
        cancelMenu.title = styled(context, buttonText ?: cancelMenu.title ?: "")
    }

    /**
     * Text color and size as spans; the font only from API 28, where TypefaceSpan takes a Typeface.
     */
    private fun styled(context: Context, text: CharSequence) = SpannableString(text).apply {
        val flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        textFontColor?.toColor()?.let { setSpan(ForegroundColorSpan(it), 0, length, flags) }
        if (textFontSize > 0) setSpan(AbsoluteSizeSpan(textFontSize, true), 0, length, flags)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textFontName?.getTypefaceInAssets(context.assets)?.let { setSpan(TypefaceSpan(it), 0, length, flags) }
        }
    }
}
