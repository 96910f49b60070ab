/*
 * Builds the device data entries drawn from Settings.Global, using codes A070, A072 and A084 to
 * A098. Each collect() call makes a new list and queries the system for every key again, so
 * nothing is cached between calls. Each entry sends its key through readGlobalSetting, which
 * passes the raw string, or null when the key is unset, to toResult(). The only exception is A098:
 * on Android O and later it holds a fixed failure. Code A071 and codes A073 to A083 fall in the
 * gaps between these codes and are filled by SecureSettingsData.
 */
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
    /**
     * Builds 17 entries. Each readGlobalSetting call is a separate synchronous content-resolver
     * query on the calling thread. Nothing here catches an exception from those queries, so one
     * failing lookup ends collect() and returns no partial list. To add a setting, add a
     * DeviceDataImpl at the position its code should take in the output, and pick a code that
     * neither this class nor SecureSettingsData already uses.
     */
    override fun collect(): List<DeviceData> {
        // The list order is the output order, and each code is used once.
        return listOf(
            DeviceDataImpl(
                parameter = "Data roaming",
                identifier = "A070",
                result = readGlobalSetting("data_roaming")
            ),
            DeviceDataImpl(
                parameter = "Device provisioned",
                identifier = "A072",
                result = readGlobalSetting("device_provisioned")
            ),
            DeviceDataImpl(
                parameter = "ADB enabled",
                identifier = "A084",
                result = readGlobalSetting("adb_enabled")
            ),
            DeviceDataImpl(
                parameter = "Airplane mode radios",
                identifier = "A085",
                result = readGlobalSetting("airplane_mode_radios")
            ),
            DeviceDataImpl(
                parameter = "Always finish activities",
                identifier = "A086",
                result = readGlobalSetting("always_finish_activities")
            ),
            DeviceDataImpl(
                parameter = "Animator duration scale",
                identifier = "A087",
                result = readGlobalSetting("animator_duration_scale")
            ),
            DeviceDataImpl(
                parameter = "Auto time",
                identifier = "A088",
                result = readGlobalSetting("auto_time")
            ),
            DeviceDataImpl(
                parameter = "Auto time zone",
                identifier = "A089",
                result = readGlobalSetting("auto_time_zone")
            ),
            DeviceDataImpl(
                parameter = "Development settings enabled",
                identifier = "A090",
                result = readGlobalSetting("development_settings_enabled")
            ),
            DeviceDataImpl(
                parameter = "HTTP proxy",
                identifier = "A091",
                result = readGlobalSetting("http_proxy")
            ),
            DeviceDataImpl(
                parameter = "Network preference",
                identifier = "A092",
                result = readGlobalSetting("network_preference")
            ),
            DeviceDataImpl(
                parameter = "Stay on while pluggedIn",
                identifier = "A093",
                result = readGlobalSetting("stay_on_while_plugged_in")
            ),
            DeviceDataImpl(
                parameter = "Transition animation scale",
                identifier = "A094",
                result = readGlobalSetting("transition_animation_scale")
            ),
            DeviceDataImpl(
                parameter = "USB mass storage enabled",
                identifier = "A095",
                result = readGlobalSetting("usb_mass_storage_enabled")
            ),
            DeviceDataImpl(
                parameter = "Use Google Mail",
                identifier = "A096",
                result = readGlobalSetting("use_google_mail")
            ),
            DeviceDataImpl(
                parameter = "Wait for debugger",
                identifier = "A097",
                result = readGlobalSetting("wait_for_debugger")
            ),
            DeviceDataImpl(
                parameter = "Wifi networks available notification on",
                identifier = "A098",
                result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Read only below Android O. From O onward, this entry is reported as
                    // PlatformVersionNotSupportedOrDeprecated without a lookup.
                    readGlobalSetting("wifi_networks_available_notification_on")
                } else {
                    // Build.VERSION_CODES.O is API 26. A device on API 25 reports the setting's
                    // real value. A device on API 26 or later always gets this failure, whatever
                    // the setting holds.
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
