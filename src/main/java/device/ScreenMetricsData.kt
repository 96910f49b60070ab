/*
 * Fills the injected DisplayMetrics from the default display and reports one resolution string
 * built from it.
 */
package device

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * Reports the screen resolution (C008) as width x height in pixels, e.g. "1080x2340".
 */
class ScreenMetricsData(
    private val context: Context,
    private val displayMetrics: DisplayMetrics
) : DeviceInfoSource {
    /**
     * getRealMetrics writes into displayMetrics, so it must run before the string is built; real
     * metrics keep the system bars in the size, e.g. a width of 1080 and a height of 2340 give
     * "1080x2340".
     */
    override fun collect(): List<DeviceData> {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(displayMetrics)
        return listOf(
            DeviceDataImpl(
                parameter = "Screen resolution",
                identifier = "C008",
                result = Result.Success("${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")
            )
        )
    }
}
