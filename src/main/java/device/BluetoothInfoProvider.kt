/*
 * Reports three Bluetooth adapter facts under codes A039 to A041: the hardware address, the bonded
 * devices and whether the adapter is enabled. A single permission check, made when the object is
 * built, decides every entry. Without the permission, each entry is a PermissionRequired failure
 * and the adapter is never looked up. With it, the lazily resolved adapter is read, and a null
 * adapter is handled by safe calls.
 */
package device

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import org.json.JSONObject

/**
 * Build info from Bluetooth Adapter class.
 */
class BluetoothInfoProvider(
    val context: Context
) : DeviceInfoSource {

    /**
     * The adapter is resolved on first use through the application context and may be null, which
     * is why every read below uses a safe call.
     */
    private val bluetoothAdapter by lazy {
        (context.applicationContext.getSystemService(
            Context.BLUETOOTH_SERVICE
        ) as BluetoothManager).adapter
    }

    /**
     * The permission is checked only once, at construction, so a permission granted later is not
     * seen by this instance.
     */
    private val hasBluetoothPermission = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.BLUETOOTH
    ) == PackageManager.PERMISSION_GRANTED

    override fun collect(): List<DeviceData> {
        val macAddress = if (hasBluetoothPermission) {
            bluetoothAdapter?.address.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.PermissionRequired)
        }

        // Each bonded device becomes a JSONObject holding name and address, and the list's
        // toString gives text like [{"name":"X","address":"Y"}]. An empty set or a null adapter
        // falls through to NullOrBlankValue.
        val bondedBtIds = if (hasBluetoothPermission) {
            bluetoothAdapter?.bondedDevices
                ?.takeUnless { it.isEmpty() }
                ?.map {
                    JSONObject().apply {
                        put("name", it.name)
                        put("address", it.address)
                    }
                }
                ?.toString()
                ?.let { Result.Success(it) }
                ?: Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        } else {
            Result.Failure(DataParameterUnavailability.PermissionRequired)
        }

        val isEnabled = if (hasBluetoothPermission) {
            // With a null adapter, isEnabled is null and toString yields the text "null", which is
            // then passed to toResult.
            bluetoothAdapter?.isEnabled.toString().toResult()
        } else {
            Result.Failure(DataParameterUnavailability.PermissionRequired)
        }

        return listOf(
            DeviceDataImpl("Hardware address", "A039", macAddress),
            DeviceDataImpl("Bonded devices", "A040", bondedBtIds),
            DeviceDataImpl("Is enabled", "A041", isEnabled)
        )
    }
}
