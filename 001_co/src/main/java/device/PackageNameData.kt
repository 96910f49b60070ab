package device

import android.content.Context
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

/**
 * The package name is always present, so this entry (C013) never fails.
 */
class PackageNameData(private val context: Context) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                name = "Application package name",
                code = "C013",
                value = Result.Success(context.applicationContext.packageName)
            )
        )
    }
}
