/*
 * Reports five display measurements as entries. Each entry pairs a parameter name and identifier
 * with a successful result holding the value's string form. The metrics come from the window
 * manager's default display; they are read once and reused by every later collect.
 */
package device

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

class DisplayMetricsData(val context: Context) : DeviceInfoSource {
    /**
     * Filled on first access only, so a later display change is not reflected in this instance.
     */
    private val displayMetrics: DisplayMetrics by lazy {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        metrics
    }

    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl("Density", "A131", Result.Success(displayMetrics.density.toString())),
            DeviceDataImpl("Density DPI", "A132", Result.Success(displayMetrics.densityDpi.toString())),
            DeviceDataImpl("Scale density", "A133", Result.Success(displayMetrics.scaledDensity.toString())),
            DeviceDataImpl("XDPI", "A134", Result.Success(displayMetrics.xdpi.toString())),
            DeviceDataImpl("YDPI", "A135", Result.Success(displayMetrics.ydpi.toString()))
        )
    }
}
