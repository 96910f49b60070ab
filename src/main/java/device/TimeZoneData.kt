package device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.toResult
import java.util.TimeZone

/**
 * Reports the display name of the default time zone (C006), e.g. "Central European Standard Time".
 */
class TimeZoneData : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                parameter = "Time zone",
                identifier = "C006",
                result = TimeZone.getDefault().displayName.toResult()
            )
        )
    }
}
