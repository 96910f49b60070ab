/*
 * Builds three flag entries for the device data list, each a Boolean turned into "true" or "false"
 * by toString. The test harness and monkey flags come from ActivityManager statics and are always
 * successes; only the 64-bit flag can fail.
 */
package device

import android.app.ActivityManager
import android.os.Build
import android.os.Process
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Reports device flags as "true" or "false": test harness (A139), monkey run (A140) and 64-bit
 * process (A141, from Android M).
 */
class FeatureFlagsData : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // Process.is64Bit exists only from API 23 (M) on, so below that level the entry carries
        // PlatformVersionNotSupportedOrDeprecated instead of a value.
        val is64Bit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Result.Success(Process.is64Bit().toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }
        return listOf(
            DeviceDataImpl("Is running in test harness", "A139", Result.Success(ActivityManager.isRunningInTestHarness().toString())),
            DeviceDataImpl("Is user a monkey", "A140", Result.Success(ActivityManager.isUserAMonkey().toString())),
            DeviceDataImpl("Is 64-bit process", "A141", is64Bit)
        )
    }
}
