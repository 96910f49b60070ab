/*
 * Reports a fixed set of eleven Wi-Fi entries, codes A028 to A038, covering the MAC address,
 * BSSID, SSID, network id and several capability flags. Every entry is always a
 * PlatformVersionNotSupportedOrDeprecated failure. The device, permissions and API level are never
 * queried, so the output is the same on every call and every device. Only the codes and labels
 * matter to consumers, so the entries still appear in the sorted output of
 * DefaultDeviceInfoCollector with a failure reason.
 */
package device

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * The class takes no constructor arguments, because collect reads no context or system service.
 */
class WifiDataProvider : DeviceInfoSource {
    /**
     * The list is built anew on each call, and its entries are in code order, from A028 through
     * A038, before any later sorting.
     */
    override fun collect(): List<DeviceData> = listOf(
        DeviceDataImpl(
            "Wifi - Mac Address",
            "A028",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "BSSID",
            "A029",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "SSID",
            "A030",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Network ID",
            "A031",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Is 5GHz band supported",
            "A032",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Is device to AP-RTT supported",
            "A033",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Is enhanced power reporting supported",
            "A034",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Is P2P supported",
            "A035",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Is preferred network off load supported",
            "A036",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Is scan always available",
            "A037",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        ),
        DeviceDataImpl(
            "Is TDLS supported",
            "A038",
            Result.Failure(
                DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated
            ),
        )
    )
}
