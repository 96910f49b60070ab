/*
 * Builds the device data entries drawn from Settings.Secure, using codes A065 to A069, A071 and
 * A073 to A083. Most entries call readSecureSetting, which hands the possibly-null setting string
 * to toResult(). Some entries first check Build.VERSION.SDK_INT and, on the excluded levels, put
 * in a fixed failure without a lookup. A077 changes its source to LocationManager on Android P and
 * later, and A079 never reads anything. Every entry is rebuilt on each collect() call with no
 * caching, and the list order is the order the entries are returned in.
 */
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
    /**
     * Builds 17 entries, each with its own code, in list order. The API gates point in two
     * directions. A065 and A078 are read only from Lollipop onward, while A067 and A076 are read
     * only below O. When changing an entry, check which direction its gate runs. Nothing here
     * catches an exception from a resolver lookup, so one failing query ends the whole call.
     */
    override fun collect(): List<DeviceData> {
        // A079 is a fixed PlatformVersionNotSupportedOrDeprecated failure on every API level.
        return listOf(
            DeviceDataImpl(
                parameter = "Accessibility display inversion enabled",
                identifier = "A065",
                result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Read only on Lollipop and later. Older levels report
                    // PlatformVersionNotSupportedOrDeprecated.
                    readSecureSetting("accessibility_display_inversion_enabled")
                } else {
                    // LOLLIPOP is API 21. A device on API 20 or lower never has the key queried.
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                parameter = "Accessibility enabled",
                identifier = "A066",
                result = readSecureSetting("accessibility_enabled")
            ),
            DeviceDataImpl(
                parameter = "Accessibility speak password",
                identifier = "A067",
                result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Read only below Android O. From O onward, this entry is reported as
                    // PlatformVersionNotSupportedOrDeprecated.
                    readSecureSetting("speak_password")
                } else {
                    // O is API 26. On API 26 or later this entry is always a failure, so the
                    // speak_password value is never sent from those devices.
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                parameter = "Allowed geolocation origins",
                identifier = "A068",
                result = readSecureSetting("allowed_geolocation_origins")
            ),
            DeviceDataImpl(
                parameter = "Android ID",
                identifier = "A069",
                result = readSecureSetting("android_id")
            ),
            DeviceDataImpl(
                parameter = "Default input method",
                identifier = "A071",
                result = readSecureSetting("default_input_method")
            ),
            DeviceDataImpl(
                parameter = "Enabled accessibility services",
                identifier = "A073",
                result = readSecureSetting("enabled_accessibility_services")
            ),
            DeviceDataImpl(
                parameter = "Enabled input methods",
                identifier = "A074",
                result = readSecureSetting("enabled_input_methods")
            ),
            DeviceDataImpl(
                parameter = "Input method selector visibility",
                identifier = "A075",
                result = readSecureSetting("input_method_selector_visibility")
            ),
            DeviceDataImpl(
                parameter = "Install non market apps",
                identifier = "A076",
                result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Below API 26 the raw install_non_market_apps string is read. For example, an
                    // API 25 device reports whatever the setting holds.
                    readSecureSetting("install_non_market_apps")
                } else {
                    // From API 26 onward this is a fixed failure with no lookup, the same gate
                    // A067 uses.
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                parameter = "Location mode",
                identifier = "A077",
                result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    // Below Android P, the raw location_mode setting is sent.
                    readSecureSetting("location_mode")
                } else {
                    // From P onward, the value is LocationManager.isLocationEnabled as "true" or
                    // "false", not a mode number.
                    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // isLocationEnabled exists only from API 28, and this branch runs only when
                    // SDK_INT is at least P, which is 28. The service comes from the Context as
                    // passed in, not from applicationContext as in readSecureSetting. It is
                    // fetched again on each collect().
                    locationManager.isLocationEnabled.toString().toResult()
                }
            ),
            DeviceDataImpl(
                parameter = "Skip first use hints",
                identifier = "A078",
                result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Runs on API 21 and later, the same Lollipop gate as A065.
                    readSecureSetting("skip_first_use_hints")
                } else {
                    // Below API 21 the key is not queried, and this fixed failure is reported.
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl(
                parameter = "System property setting version",
                identifier = "A079",
                result = Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            ),
            DeviceDataImpl(
                parameter = "TTS default pitch",
                identifier = "A080",
                result = readSecureSetting("tts_default_pitch")
            ),
            DeviceDataImpl(
                parameter = "TTS default rate",
                identifier = "A081",
                result = readSecureSetting("tts_default_rate")
            ),
            DeviceDataImpl(
                parameter = "TTS default synth",
                identifier = "A082",
                result = readSecureSetting("tts_default_synth")
            ),
            DeviceDataImpl(
                parameter = "TTS enabled plugins",
                identifier = "A083",
                result = readSecureSetting("tts_enabled_plugins")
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
