/*
 * A button whose background is a rounded rectangle filled with buttonBackgroundColor and wrapped
 * in a ripple. Changing cornerRadius or buttonBackgroundColor to a new value rebuilds the
 * background, while buttonType is read once from styled attributes at construction.
 */
package co.solvilix.android.threeds.customization

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.ColorUtils
import co.solvilix.android.threeds.R

internal class RoundedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyle) {

    var buttonType: ButtonType?
    var cornerRadius: Int = 0
        set(value) {
            // The background is rebuilt only when the value changes, so assigning the default 0
            // leaves the styled background in place.
            val old = field
            field = value
            if (old != value) updateBackground()
        }
    var buttonBackgroundColor: Int = 0
        set(value) {
            val old = field
            field = value
            if (old != value) updateBackground()
        }

    init {
        val attributes =
            context.obtainStyledAttributes(attrs, R.styleable.RoundedButton, defStyle, 0)
        buttonType = attributes.getString(R.styleable.RoundedButton_buttonType)?.let {
            ButtonType.buttonTypeOf(it)
        }
        attributes.recycle()
    }

    /**
     * Converts dp to pixels with the system density, e.g. 8 at density 2.0 gives 16px.
     */
    private fun getCornerRadiusPx() =
        cornerRadius * Resources.getSystem().displayMetrics.density

    private fun updateBackground() {
        background = createSelectableRoundDrawable()
    }

    private fun createSelectableRoundDrawable(): Drawable {
        // The ripple colour is the background blended 40% toward black.
        val rippleColor = ColorUtils.blendARGB(
            buttonBackgroundColor,
            Color.BLACK,
            0.4f
        )

        // The same shape serves as content and mask, so the ripple stays inside the rounded
        // corners.
        val roundDrawable = createRoundDrawable()
        return RippleDrawable(
            ColorStateList.valueOf(rippleColor),
            roundDrawable,
            roundDrawable
        )
    }

    private fun createRoundDrawable(): Drawable {
        // Eight values hold the x and y radius of each of the four corners, all set equal.
        val radius = FloatArray(8)
        radius.fill(getCornerRadiusPx())

        val shape = RoundRectShape(radius, null, null)
        return ShapeDrawable(shape).apply {
            paint.color = buttonBackgroundColor
        }
    }
}
