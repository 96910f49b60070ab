/*
 * Gathers every device data entry by building a fixed list of sources, calling collect on each
 * one, and merging the results into a single sorted list. The context is passed to the sources
 * that need it, and sdkAppId is passed only to SdkAppIdData.
 */
package device

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.DisplayMetrics
import co.solvilix.android.threeds.data.DeviceData

/** Aggregate device data from multiple providers. */
class DefaultDeviceInfoCollector(
    val context: Context,
    val sdkAppId: String?
) : DeviceInfoCollector {

    override fun collect(): List<DeviceData> {
        // The sources are created fresh on each call, so checks made at construction, such as
        // BluetoothInfoProvider's permission check, run again every time.
        val deviceInfoSources = listOf<DeviceInfoSource>(
            DeviceIdentityProvider(
                context,
                BluetoothAdapter.getDefaultAdapter()
            ),
            LocaleData(),
            SdkVersionData(),
            TimeZoneData(),
            ScreenMetricsData(context, DisplayMetrics()),
            IpAddressData(context),
            AdvertisingIdProvider(context),
            LocationData(context),
            PackageNameData(context),
            SdkAppIdData(sdkAppId),
            PlatformData(),
            NetworkInfoData(context),
            WifiDataProvider(),
            BluetoothInfoProvider(context),
            VersionInfoProvider(),
            BuildInfoProvider(context),
            SecureSettingsData(context),
            GlobalSettingsData(context),
            UserAgentData(context),
            PackageInfoData(context),
            ExternalStorageData(),
            DisplayMetricsData(context),
            FeatureFlagsData()
        )

        // Entries are flattened in source order and then sorted by DeviceDataComparator. No
        // exceptions are caught here, so one failing source aborts the whole collection.
        return deviceInfoSources.asSequence()
            .flatMap { it.collect() }
            .sortedWith(DeviceDataComparator()).toList()
    }
}
