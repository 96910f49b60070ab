/*
 * Reports this application's own package name, read from the application context, as a single
 * entry that always succeeds.
 */
package device

import android.content.Context
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result

class PackageNameData(private val context: Context) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        return listOf(
            DeviceDataImpl(
                parameter = "Application package name",
                identifier = "C013",
                result = Result.Success(context.applicationContext.packageName)
            )
        )
    }
}
