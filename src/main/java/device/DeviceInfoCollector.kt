package device

import co.solvilix.android.threeds.data.DeviceData

/** Collects the device data of all sources. */
interface DeviceInfoCollector {
    fun collect(): List<DeviceData>
}
