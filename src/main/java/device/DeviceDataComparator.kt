package device

import co.solvilix.android.threeds.data.DeviceData

/** Orders device data by code, e.g. A042 before C001. */
class DeviceDataComparator : Comparator<DeviceData> {
    override fun compare(first: DeviceData, second: DeviceData): Int =
        first.identifier.compareTo(second.identifier)
}
