package app.challenge

import android.view.View
import android.widget.ImageView
import co.solvilix.android.threeds.customization.RoundedButton

/**
 * Sets view visibility to [View.VISIBLE] or [View.GONE] based on the value of "visible" property
 */
fun ImageView.setVisible(visible: Boolean) {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    val visibility = if (visible) ImageView.VISIBLE else ImageView.GONE
    this.visibility = visibility
}

/**
 * Sets a click listener on the button that invokes [action].
 */
internal fun RoundedButton.setOnClickAction(action: () -> Unit) {
    // Replaces any click listener set earlier.
    setOnClickListener { action() }
}
