/*
 * Shows a non-cancellable processing dialog that stays on screen for at least a minimum time
 * chosen by the caller. show(minimumShowTime) records the start time and the minimum.
 * dismiss(onDismissed) checks how long the dialog has been visible and either closes it at once or
 * schedules the close for the remaining time. In both cases it then clears the timing state and
 * runs the callback. The logo image appears only when a bitmap is given, and newInstance never
 * passes one.
 */
package co.solvilix.android.threeds.challenge

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.challenge.setVisible
import co.solvilix.android.threeds.R

class ProgressView private constructor(private val activity: Activity, val logo: Bitmap? = null) :
    AlertDialog(activity, R.style.ProcessingDialog) {

    private val logoImageView by lazy { findViewById<ImageView>(R.id.ds_logo_image)!! }
    private var startedShowTime: Long = 0L
    private var currentMinimumShowTime = 0L

    private fun resetTimes() {
        currentMinimumShowTime = 0L
        startedShowTime = 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.progress_view_layout)
        setCancelable(false)
        ownerActivity = activity

        if (logo != null) {
            logoImageView.setVisible(true)
            logoImageView.setImageBitmap(logo)
        } else {
            logoImageView.setVisible(false)
        }
    }

    /**
     * Calling this while the dialog is already visible restarts the timer with the new minimum and
     * does not show the dialog a second time.
     */
    fun show(minimumShowTime: Long) {
        currentMinimumShowTime = minimumShowTime
        startedShowTime = System.currentTimeMillis()
        if (!isShowing) show()
    }

    fun dismiss(onDismissed: () -> Unit) {
        // When the dialog is not showing, onDismissed is never called.
        if (!isShowing) return

        val elapsedTime = System.currentTimeMillis() - startedShowTime
        // The comparison is strict, so an elapsed time exactly equal to the minimum takes the
        // delayed branch with a delay of 0.
        if (elapsedTime > currentMinimumShowTime) {
            dismiss()
            resetTimes()
            onDismissed()

        } else {
            // Keep the dialog visible until the minimum show time has passed.
            val handler = Handler()
            // For example, with a 2000 ms minimum and a dismiss request after 500 ms, the close is
            // posted 1500 ms later.
            val delay = currentMinimumShowTime - elapsedTime
            handler.postDelayed({
                // ownerActivity is set in onCreate, and if it is null here, the dialog stays open
                // and onDismissed is never run.
                ownerActivity?.runOnUiThread {
                    dismiss()
                    resetTimes()
                    onDismissed()
                }
            }, delay)
        }
    }

    companion object {
        fun newInstance(activity: Activity) = ProgressView(activity)
    }
}
