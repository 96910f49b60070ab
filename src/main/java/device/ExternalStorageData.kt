/*
 * Reports the current external storage state from Environment as one entry, with the raw state
 * string turned into a result by toResult.
 */
package device

import android.os.Environment
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult

class ExternalStorageData : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                parameter = "External storage state",
                identifier = "A129",
                result = Environment.getExternalStorageState().toResult()
            )
        )
    }
}
