/*
 * Reports the SDK version, code C015, as a single Success entry taken from ThreeDSConfig.default,
 * with no failure path here.
 */
package device

import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * Reads the version from the default ThreeDSConfig on each collect().
 */
class SdkVersionData : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // The sdkVersion string goes straight into Success rather than through toResult(), so this
        // code applies no null or blank handling to it.
        return listOf(
            DeviceDataImpl(
                parameter = "SDK version",
                identifier = "C015",
                result = Result.Success(ThreeDSConfig.default.sdkVersion)
            )
        )
    }
}
