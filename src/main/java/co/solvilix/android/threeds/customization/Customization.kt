package co.solvilix.android.threeds.customization

import android.widget.TextView

/**
 * Text properties shared by every customization.
 *
 * @param textFontName: the font file name in the app's assets.
 * @param textFontColor: the text color as a "#RRGGBB" string.
 * @param textFontSize: the text size in sp.
 */
interface Customization {
    val textFontName: String?
    val textFontColor: String?
    val textFontSize: Int
}

/**
 * Color and font change only when non-null; the size is left as it is when useDefaultTextSize is
 * true.
 */
internal fun Customization.applyStyleToTexts(textView: TextView, useDefaultTextSize: Boolean = false) {
    textFontColor?.let { textView.setTextColor(it) }
    textFontName?.let { textView.setFontName(it) }
    if (!useDefaultTextSize) {
        textView.setTextSize(textFontSize)
    }
}

internal fun Customization.applyStyleToTexts(textViews: Array<out TextView>, useDefaultTextSize: Boolean = false) {
    textViews.forEach { applyStyleToTexts(it, useDefaultTextSize) }
}
