/*
 * Reports one IP address entry. With both INTERNET and ACCESS_NETWORK_STATE granted, network
 * interfaces are scanned in enumeration order and the first non-loopback address found is used.
 * For IPv6 text, the zone suffix is removed and the rest is upper-cased.
 */
package device

import android.Manifest
import android.content.Context
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import java.net.NetworkInterface
import java.util.Collections
import app.threeds.flow.hasPermission

class IpAddressData(private val context: Context) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // Missing either permission gives a PermissionRequired failure, while finding no usable
        // address gives the text n/a as a success rather than a failure.
        val ipAddress = if (context.hasPermission(Manifest.permission.INTERNET) &&
            context.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            // First non-loopback address of the first interface that has one
            Collections.list(NetworkInterface.getNetworkInterfaces()).firstNotNullOfOrNull {
                Collections.list(it.inetAddresses).find { !it.isLoopbackAddress }?.let { address ->
                    val hostAddress = address.hostAddress
                    if (hostAddress.indexOf(':') >= 0) {
                        val indexOfPercent = hostAddress.indexOf('%')
                        if (indexOfPercent >= 0) hostAddress.substring(0, indexOfPercent).uppercase() else hostAddress.uppercase()
                    } else {
                        hostAddress
                    }
                }
            } ?: "n/a"
        } else {
            null
        }

        return listOf(
            DeviceDataImpl(
                parameter = "IP Address",
                identifier = "C010",
                result = ipAddress?.let { Result.Success(it) } ?: Result.Failure(DataParameterUnavailability.PermissionRequired)
            )
        )
    }
}
