/*
 * Reports the app ID passed in at construction as one entry. A null ID becomes a NullOrBlankValue
 * failure, while an empty or blank string is still reported as a success.
 */
package device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class SdkAppIdData(private val appId: String?) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                parameter = "SDK App ID",
                identifier = "C014",
                result = (appId?.let { Result.Success(it) } ?: Result.Failure(DataParameterUnavailability.NullOrBlankValue))
            )
        )
    }
}
