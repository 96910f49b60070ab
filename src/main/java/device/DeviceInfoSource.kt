package device

import co.solvilix.android.threeds.data.DeviceData

/** Source of device data entries. */
interface DeviceInfoSource {
    /** Collects this source's device data. */
    fun collect(): List<DeviceData>
}
