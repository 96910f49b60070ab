/*
 * Reports latitude and longitude as two entries that always share the same kind of outcome. Both
 * coarse and fine location permissions must be granted. Then the network provider's last known fix
 * is read, and no new location request is made. Missing permission gives PermissionRequired for
 * both entries, and a null fix gives PlatformVersionNotSupportedOrDeprecated for both.
 */
package device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class LocationData(private val context: Context) : DeviceInfoSource {
    /**
     * Resolved from the application context on first use, so the service is looked up at most once
     * per instance.
     */
    private val locationManager: LocationManager by lazy {
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    override fun collect(): List<DeviceData> {
        val latitude: Result
        val longitude: Result
        // Both checks must pass, so holding only coarse location still falls into the
        // PermissionRequired branch.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Can return an old cached fix, or null when the network provider has none.
            val location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location == null) {
                latitude = Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                longitude = Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            } else {
                latitude = Result.Success(location.latitude.toString())
                longitude = Result.Success(location.longitude.toString())
            }
        } else {
            latitude = Result.Failure(DataParameterUnavailability.PermissionRequired)
            longitude = Result.Failure(DataParameterUnavailability.PermissionRequired)
        }

        return listOf(
            DeviceDataImpl(
                parameter = "Latitude",
                identifier = "C011",
                result = latitude
            ),
            DeviceDataImpl(
                parameter = "Longitude",
                identifier = "C012",
                result = longitude
            )
        )
    }
}
