/*
 * Reports the device model, the OS name and release, and the Bluetooth adapter name under codes
 * C002, C003, C004 and C009. The OS name is found by reflection over the version-code constants.
 * The adapter name depends on a non-null adapter and on the Bluetooth permission.
 */
package device

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import app.threeds.flow.hasPermission

/**
 * This collector is used to get device related information like device model, OS name, OS version
 * and Bluetooth name of the device.
 */
class DeviceIdentityProvider(
    val context: Context,
    val bluetoothAdapter: BluetoothAdapter?
) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        val model: String = Build.MODEL

        // The code scans the VERSION_CODES fields and takes the first one, in the order reflection
        // lists them, whose int value equals SDK_INT. For example, on SDK 26 this is the field O.
        // Fields that cannot be read as an int give null and never match, and if nothing matches
        // the result is "NA".
        val osName: String = Build.VERSION_CODES::class.java
            .fields
            .firstOrNull { field -> field.readIntField(Build.VERSION_CODES::class) == Build.VERSION.SDK_INT }
            ?.name ?: "NA"
        val osVersion = Build.VERSION.RELEASE
        // The null check comes first so that bluetoothAdapter is smart-cast to non-null in the
        // permission branch.
        val deviceName: Result = when {
            bluetoothAdapter == null -> Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            context.hasPermission(
                android.Manifest.permission.BLUETOOTH
            ) -> Result.Success(bluetoothAdapter.name)

            else -> Result.Failure(DataParameterUnavailability.PermissionRequired)
        }

        return listOf(
            DeviceDataImpl("Device Model", "C002", Result.Success(model)),
            DeviceDataImpl("OS Name", "C003", Result.Success(osName)),
            DeviceDataImpl("OS Version", "C004", Result.Success(osVersion)),
            DeviceDataImpl("Device Name", "C009", deviceName)
        )
    }
}
