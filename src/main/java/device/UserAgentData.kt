/*
 * Asks WebSettings for the default user agent and turns any RuntimeException it throws into a
 * Failure, so collect returns exactly one entry either way.
 */
package device

import android.content.Context
import android.webkit.WebSettings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Reports the WebView's default user agent (A138); a device without a WebView gives
 * PlatformVersionNotSupportedOrDeprecated.
 */
class UserAgentData(private val context: Context) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // The catch covers every RuntimeException, not only a missing WebView, and each one is
        // reported as PlatformVersionNotSupportedOrDeprecated.
        val userAgent = try {
            WebSettings.getDefaultUserAgent(context.applicationContext).toResult()
        } catch (e: RuntimeException) {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }
        return listOf(DeviceDataImpl(parameter = "User agent", identifier = "A138", result = userAgent))
    }
}
