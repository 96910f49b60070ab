package device

import android.content.Context
import android.os.Build
import android.provider.Settings
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Reads raw Settings.Global keys by string name. Codes interleave with SecureSettingsData, e.g.
 * A071 comes from there.
 */
class GlobalSettingsData(private val context: Context) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // The list order is the output order, and each code is used once.
        return listOf(
            DeviceDataImpl(
                name = "Data roaming",
                code = "A070",
                value = readGlobalSetting("data_roaming")
            ),
            DeviceDataImpl(
                name = "Device provisioned",
                code = "A072",
                value = readGlobalSetting("device_provisioned")
            ),
            DeviceDataImpl(
                name = "ADB enabled",
                code = "A084",
                value = readGlobalSetting("adb_enabled")
            ),
            DeviceDataImpl(
                name = "Airplane mode radios",
                code = "A085",
                value = readGlobalSetting("airplane_mode_radios")
            ),
            DeviceDataImpl(
                name = "Always finish activities",
                code = "A086",
                value = readGlobalSetting("always_finish_activities")
            ),
            DeviceDataImpl(
                name = "Animator duration scale",
                code = "A087",
                value = readGlobalSetting("animator_duration_scale")
            ),
            DeviceDataImpl(
                name = "Auto time",
                code = "A088",
                value = readGlobalSetting("auto_time")
            ),
            DeviceDataImpl(
                name = "Auto time zone",
                code = "A089",
                value = readGlobalSetting("auto_time_zone")
            ),
            DeviceDataImpl(
                name = "Development settings enabled",
                code = "A090",
                value = readGlobalSetting("development_settings_enabled")
            ),
            DeviceDataImpl(
                name = "HTTP proxy",
                code = "A091",
                value = readGlobalSetting("http_proxy")
            ),
            DeviceDataImpl(
                name = "Network preference",
                code = "A092",
                value = readGlobalSetting("network_preference")
            ),
            DeviceDataImpl(
                name = "Stay on while pluggedIn",
                code = "A093",
                value = readGlobalSetting("stay_on_while_plugged_in")
            ),
            DeviceDataImpl(
                name = "Transition animation scale",
                code = "A094",
                value = readGlobalSetting("transition_animation_scale")
            ),
            DeviceDataImpl(
                name = "USB mass storage enabled",
                code = "A095",
                value = readGlobalSetting("usb_mass_storage_enabled")
            ),
            DeviceDataImpl(
                name = "Use Google Mail",
                code = "A096",
                value = readGlobalSetting("use_google_mail")
            ),
            DeviceDataImpl(
                name = "Wait for debugger",
                code = "A097",
                value = readGlobalSetting("wait_for_debugger")
            ),
            DeviceDataImpl(
                name = "Wifi networks available notification on",
                code = "A098",
                value = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Read only below Android O. From O onward, this entry is reported as
                    // PlatformVersionNotSupportedOrDeprecated without a lookup.
                    readGlobalSetting("wifi_networks_available_notification_on")
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            )
        )
    }

    /**
     * Reads a global setting from [Settings.Global].
     */
    fun readGlobalSetting(key: String): Result {
        // Uses the application context's resolver, so the result does not depend on which Context
        // was passed in.
        return Settings.Global.getString(context.applicationContext.contentResolver, key).toResult()
    }
}
