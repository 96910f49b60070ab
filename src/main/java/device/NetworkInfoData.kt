/*
 * Reads the active network's type name and metered state from ConnectivityManager, checking
 * ACCESS_NETWORK_STATE once for both entries. Without the permission neither query runs; the
 * deprecated activeNetworkInfo call is why collect suppresses DEPRECATION.
 */
package device

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import app.threeds.flow.hasPermission
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * Reports the active network's type (A136, e.g. "WIFI") and whether it is metered (A137); both need
 * ACCESS_NETWORK_STATE.
 */
class NetworkInfoData(private val context: Context) : DeviceInfoSource {
    @Suppress("DEPRECATION")
    override fun collect(): List<DeviceData> {
        val hasPermission = context.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // One Failure instance serves both entries, so a denied permission gives the same result
        // object for A136 and A137.
        val permissionRequired = Result.Failure(DataParameterUnavailability.PermissionRequired)

        // With the permission but no active network, activeNetworkInfo is null, so the safe call
        // hands null to toResult for A136.
        return listOf(
            DeviceDataImpl(
                parameter = "Active network type",
                identifier = "A136",
                result = if (hasPermission) connectivityManager.activeNetworkInfo?.typeName.toResult() else permissionRequired
            ),
            DeviceDataImpl(
                parameter = "Is active network metered",
                identifier = "A137",
                result = if (hasPermission) connectivityManager.isActiveNetworkMetered.toString().toResult() else permissionRequired
            )
        )
    }
}
