/*
 * Reports the Google Play services advertising identifier as one device data entry under code
 * C007. collect runs the suspend helper fetchAdvertisingId inside runBlocking, so the calling
 * thread waits for the lookup to finish. A null id and each of the four caught exceptions all give
 * the same PlatformVersionNotSupportedOrDeprecated failure, so callers cannot tell these cases
 * apart.
 */
package device

import android.content.Context
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import kotlinx.coroutines.runBlocking
import java.io.IOException

/** Provides the Google Play services advertising id. */
class AdvertisingIdProvider(
    val context: Context
) : DeviceInfoSource {

    /**
     * runBlocking is needed only because fetchAdvertisingId is declared suspend; the result is
     * always a one-element list.
     */
    override fun collect(): List<DeviceData> = runBlocking {
        listOf(
            DeviceDataImpl(
                "Advertising ID",
                "C007",
                fetchAdvertisingId(this@AdvertisingIdProvider),
            ),
        )
    }

    companion object {
        suspend fun fetchAdvertisingId(advertisingIdProvider: AdvertisingIdProvider): Result {
            return try {
                // The lookup goes through the provider's context, and any exception other than the
                // four caught below propagates out of collect.
                val id = AdvertisingIdClient.getAdvertisingIdInfo(advertisingIdProvider.context)
                    .id
                if (id == null) return Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                Result.Success(id)
            } catch (e: GooglePlayServicesNotAvailableException) {
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            } catch (e: GooglePlayServicesRepairableException) {
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            } catch (e: IOException) {
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            } catch (e: IllegalStateException) {
                Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
            }
        }
    }
}
