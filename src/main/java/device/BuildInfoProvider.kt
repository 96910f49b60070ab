/*
 * Reports Build and platform fields under codes A042 to A059, in a fixed order. Most entries pass
 * a Build constant straight to toResult. Three values depend on the API level. The serial needs
 * Android O, the READ_PHONE_STATE permission and a call that may throw. Below O it is read from
 * the deprecated SERIAL field. The 32-bit and 64-bit ABI lists need Lollipop and otherwise report
 * PlatformVersionNotSupportedOrDeprecated.
 */
package device

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.core.content.PermissionChecker
import androidx.core.content.PermissionChecker.PERMISSION_GRANTED
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability
import java.util.Date

/** Build device info from [Build] fields.
 *
 * Some fields need runtime permissions:
 *   SERIAL on >= Android O
 */
class BuildInfoProvider(
    val context: Context
) : DeviceInfoSource {
    override fun collect(): List<DeviceData> {
        // retrieve serial
        val serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the serial is only requested once this check passes, and the check is
            // repeated on every collect call.
            val hasReadPhoneStatePermission = PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PERMISSION_GRANTED
            if (hasReadPhoneStatePermission) {
                // `Build.getSerial()` may throw SecurityException
                try {
                    Build.getSerial().toResult()
                } catch (e: SecurityException) {
                    // A denied permission and a thrown SecurityException both report
                    // NullOrBlankValue, not PermissionRequired.
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            } else {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }
        } else {
            // Below Android O the serial is a plain Build field.
            @Suppress("DEPRECATION")
            Build.SERIAL.toResult()
        }

        // determine if SDK >= 21 to use SUPPORTED_XXX_ABIS
        val supported32BitAbis: Result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // joinToString uses its default ", " separator, so two ABIs give text like
            // "armeabi-v7a, armeabi". An empty array gives an empty string, which is passed to
            // toResult.
            Build.SUPPORTED_32_BIT_ABIS.joinToString().toResult()
        } else {
            // Below API 21 the SUPPORTED_*_ABIS arrays are not available, so both ABI entries
            // report this failure.
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        val supported64BitAbis: Result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Build.SUPPORTED_64_BIT_ABIS.joinToString().toResult()
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        // Build time turns Build.TIME, in milliseconds since the epoch, into a Date. That Date's
        // toString uses the device's default time zone, so the same build can show different text
        // on different devices.
        return listOf(
            DeviceDataImpl("Board", "A042", Build.BOARD.toResult()),
            DeviceDataImpl("Bootloader", "A043", Build.BOOTLOADER.toResult()),
            DeviceDataImpl("Brand", "A044", Build.BRAND.toResult()),
            DeviceDataImpl("Device", "A045", Build.DEVICE.toResult()),
            DeviceDataImpl("Display", "A046", Build.DISPLAY.toResult()),
            DeviceDataImpl("Fingerprint", "A047", Build.FINGERPRINT.toResult()),
            DeviceDataImpl("Hardware", "A048", Build.HARDWARE.toResult()),
            DeviceDataImpl("ID", "A049", Build.ID.toResult()),
            DeviceDataImpl("Manufacturer", "A050", Build.MANUFACTURER.toResult()),
            DeviceDataImpl("Product name", "A051", Build.PRODUCT.toResult()),
            DeviceDataImpl("Radio version", "A052", Build.getRadioVersion().toResult()),
            DeviceDataImpl("Serial", "A053", serial),
            DeviceDataImpl("Supported 32 bit ABIS", "A054", supported32BitAbis),
            DeviceDataImpl("Supported 64 bit ABIS", "A055", supported64BitAbis),
            DeviceDataImpl("Tags", "A056", Build.TAGS.toResult()),
            DeviceDataImpl("Build time", "A057", Date(Build.TIME).toString().toResult()),
            DeviceDataImpl("Type of build", "A058", Build.TYPE.toResult()),
            DeviceDataImpl("User", "A059", Build.USER.toResult())
        )
    }
}
