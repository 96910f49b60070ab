/*
 * Reports Build.VERSION fields under codes A060 to A064. The preview SDK and the security patch
 * level need API 23 or later, and below that each one reports
 * PlatformVersionNotSupportedOrDeprecated. The remaining fields pass through toResult directly.
 */
package device

import android.os.Build
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/** Build version info from [Build.VERSION] fields */
class VersionInfoProvider : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // determine if SDK >= 23 to use PREVIEW_SDK_INT
        val previewSdkInt: Result = if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.M
        ) {
            // The preview number is converted to text before toResult, so a value of 0 becomes
            // "0".
            Build.VERSION.PREVIEW_SDK_INT.toString().toResult()
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        val securityPatchLevel: Result = if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.M
        ) {
            // SECURITY_PATCH is added in API 23, which is the reason for the same version check as
            // above.
            Build.VERSION.SECURITY_PATCH.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        return listOf(
            DeviceDataImpl("Codename", "A060", Build.VERSION.CODENAME.toResult()),
            DeviceDataImpl("Incremental", "A061", Build.VERSION.INCREMENTAL.toResult()),
            DeviceDataImpl("Preview SDK", "A062", previewSdkInt),
            DeviceDataImpl("SDK", "A063", Build.VERSION.SDK_INT.toString().toResult()),
            DeviceDataImpl("Security patch", "A064", securityPatchLevel)
        )
    }
}
