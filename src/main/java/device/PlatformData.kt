/*
 * Supplies the fixed platform name for code C001 as a one-entry list. It needs no Context, no
 * permission and no device query.
 */
package device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * Constant value. This entry (C001) never fails.
 */
class PlatformData : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // Each call builds a new list, but the value in it never changes.
        return listOf(
            DeviceDataImpl(
                parameter = "Platform",
                identifier = "C001",
                result = Result.Success("Android")
            )
        )
    }
}
