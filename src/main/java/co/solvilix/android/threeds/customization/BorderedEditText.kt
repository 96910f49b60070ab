/*
 * Draws an edit text's background as one GradientDrawable whose stroke and corner radius are set
 * separately; each setter converts dp to pixels and reassigns that drawable as the background.
 */
package co.solvilix.android.threeds.customization

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text whose background becomes a border once any border property is set. Width and
 * radius are in dp.
 */
class BorderedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private val border = GradientDrawable()
    private var strokeWidthPx = 0
    var strokeColor: Int = Color.BLACK
        private set

    fun setStrokeColor(color: Int) {
        strokeColor = color
        updateStroke()
    }

    fun setStrokeWidth(width: Int) {
        strokeWidthPx = toPx(width)
        updateStroke()
    }

    fun setCornerRadius(radius: Int) {
        border.setCornerRadius(toPx(radius).toFloat())
        background = border
    }

    /**
     * Truncates: at density 1.5, 3 dp is 4.5 and becomes 4 px.
     */
    private fun toPx(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    /**
     * Width and color are applied together, so changing either one keeps the other.
     */
    private fun updateStroke() {
        border.setStroke(strokeWidthPx, strokeColor)
        background = border
    }
}
