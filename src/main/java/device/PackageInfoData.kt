/*
 * Gathers five package manager facts into a fixed-order list: the safe mode flag, installed
 * application names, this app's installer, and counts of system features and shared libraries.
 * Each value is computed independently of the others. An empty or null collection maps to a
 * NullOrBlankValue failure instead of a zero count.
 */
package device

import android.content.Context
import android.content.pm.PackageManager
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class PackageInfoData(private val context: Context) : DeviceInfoSource {
    /**
     * Taken from the application context when the instance is built, not at collect time.
     */
    private val packageManager = context.applicationContext.packageManager

    override fun collect(): List<DeviceData> {
        val safeMode: DeviceData = DeviceDataImpl(
            parameter = "Is whether safe mode",
            identifier = "A124",
            result = packageManager.isSafeMode.toString().toResult()
        )

        // GET_META_DATA requests each application's meta-data bundle, though only package names
        // are used here.
        val installedPackages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA).let {
            if (it.isNotEmpty())
                // Entries with a null package name are dropped, and the rest are joined with ", ".
                // If every name is null, the joined string is empty.
                it.mapNotNull { it.packageName }.joinToString().toResult()
            else
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }
        val installedApplications: DeviceData = DeviceDataImpl(
            parameter = "Installed applications",
            identifier = "A125",
            result = installedPackages
        )

        // The deprecated getInstallerPackageName throws IllegalArgumentException for a package
        // that is not installed, and that case is mapped to NullOrBlankValue. A null return goes
        // through toResult like any other value.
        val installerPackage = try {
            val packageName = context.applicationContext.packageName
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(packageName).toResult()
        } catch (e: IllegalArgumentException) {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }
        val installerPackageName: DeviceData = DeviceDataImpl(
            parameter = "Installer package name",
            identifier = "A126",
            result = installerPackage
        )

        // A null feature array is treated as empty; for example, 120 features give the string
        // "120".
        val systemAvailableFeatures = (packageManager.systemAvailableFeatures?.toList() ?: emptyList()).let {
            if (it.isNotEmpty()) Result.Success(it.size.toString()) else Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }
        val systemAvailableFeature: DeviceData = DeviceDataImpl(
            parameter = "System available features",
            identifier = "A127",
            result = systemAvailableFeatures
        )

        // Follows the same rule as the feature count: null or empty gives a failure, and otherwise
        // the result is the number of library names.
        val systemSharedLibraryNames = packageManager.systemSharedLibraryNames?.toList() ?: emptyList()
        val systemSharedLibraryName: DeviceData = DeviceDataImpl(
            parameter = "System shared library names",
            identifier = "A128",
            result = if (systemSharedLibraryNames.isNotEmpty()) {
                Result.Success(systemSharedLibraryNames.size.toString())
            } else {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }
        )

        // The order here fixes the order of the entries in the returned list.
        return listOf(safeMode, installedApplications, installerPackageName, systemAvailableFeature, systemSharedLibraryName)
    }
}
