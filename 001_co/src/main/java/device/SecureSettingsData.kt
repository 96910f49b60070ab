package device

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Reads raw Settings.Secure keys by string name, with some entries gated by API level.
 */
class SecureSettingsData(private val context: Context) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // A079 is a fixed PlatformVersionNotSupportedOrDeprecated failure on every API level.
        return listOf(
            DeviceDataImpl(
                name = "Accessibility display inversion enabled",
                code = "A065",
                value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Read only on Lollipop and later. Older levels report
                    // PlatformVersionNotSupportedOrDeprecated.
                    readSecureSetting("accessibility_display_inversion_enabled")
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                name = "Accessibility enabled",
                code = "A066",
                value = readSecureSetting("accessibility_enabled")
            ),
            DeviceDataImpl(
                name = "Accessibility speak password",
                code = "A067",
                value = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Read only below Android O. From O onward, this entry is reported as
                    // PlatformVersionNotSupportedOrDeprecated.
                    readSecureSetting("speak_password")
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                name = "Allowed geolocation origins",
                code = "A068",
                value = readSecureSetting("allowed_geolocation_origins")
            ),
            DeviceDataImpl(
                name = "Android ID",
                code = "A069",
                value = readSecureSetting("android_id")
            ),
            DeviceDataImpl(
                name = "Default input method",
                code = "A071",
                value = readSecureSetting("default_input_method")
            ),
            DeviceDataImpl(
                name = "Enabled accessibility services",
                code = "A073",
                value = readSecureSetting("enabled_accessibility_services")
            ),
            DeviceDataImpl(
                name = "Enabled input methods",
                code = "A074",
                value = readSecureSetting("enabled_input_methods")
            ),
            DeviceDataImpl(
                name = "Input method selector visibility",
                code = "A075",
                value = readSecureSetting("input_method_selector_visibility")
            ),
            DeviceDataImpl(
                name = "Install non market apps",
                code = "A076",
                value = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    readSecureSetting("install_non_market_apps")
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                name = "Location mode",
                code = "A077",
                value = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // Below Android P, the raw location_mode setting is sent.
                    readSecureSetting("location_mode")
                } else {
                    // From P onward, the value is LocationManager.isLocationEnabled as "true" or
                    // "false", not a mode number.
                    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    locationManager.isLocationEnabled.toString().toResult()
                }
            ),
            DeviceDataImpl(
                name = "Skip first use hints",
                code = "A078",
                value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    readSecureSetting("skip_first_use_hints")
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                name = "System property setting version",
                code = "A079",
                value = Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            ),
            DeviceDataImpl(
                name = "TTS default pitch",
                code = "A080",
                value = readSecureSetting("tts_default_pitch")
            ),
            DeviceDataImpl(
                name = "TTS default rate",
                code = "A081",
                value = readSecureSetting("tts_default_rate")
            ),
            DeviceDataImpl(
                name = "TTS default synth",
                code = "A082",
                value = readSecureSetting("tts_default_synth")
            ),
            DeviceDataImpl(
                name = "TTS enabled plugins",
                code = "A083",
                value = readSecureSetting("tts_enabled_plugins")
            )
        )
    }

    /**
     * Reads a secure setting from [Settings.Secure].
     */
    fun readSecureSetting(key: String): Result {
        // Same lookup as readGlobalSetting, but against Settings.Secure, via the application
        // context's resolver.
        return Settings.Secure.getString(context.applicationContext.contentResolver, key).toResult()
    }
}
