package co.solvilix.android.threeds.customization

import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

/**
 * Parses a color string such as "#RRGGBB"; null when it cannot be parsed.
 */
internal fun String.toColor(): Int? = try {
    Color.parseColor(this)
} catch (e: IllegalArgumentException) {
    null
}

/**
 * Loads the font at this path in the assets; null when the assets lack it.
 */
internal fun String.getTypefaceInAssets(assets: AssetManager): Typeface? = try {
    Typeface.createFromAsset(assets, this)
} catch (e: RuntimeException) {
    null
}

internal fun TextView.setTextColor(color: String) {
    color.toColor()?.let { setTextColor(it) }
}

internal fun TextView.setFontName(fontName: String) {
    fontName.getTypefaceInAssets(context.assets)?.let { typeface = it }
}

/**
 * Sets the size in sp; a size of 0 or less (not set) leaves the current size.
 */
internal fun TextView.setTextSize(size: Int) {
    if (size > 0) setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
}
