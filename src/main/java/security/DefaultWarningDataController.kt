/*
 * Runs five independent checks and keeps one warning per check that holds, in the fixed order SW01
 * to SW05. listOfNotNull drops every check that is false, so a device where none holds gives an
 * empty list. The checks read only the file system, the class loader, Build fields and Debug
 * state, and keep nothing between calls.
 */
package security

import android.os.Build
import android.os.Debug
import java.io.File

/**
 * Plain checks: a su binary (SW01), a loaded hooking framework (SW02), emulator build values
 * (SW03), an attached debugger (SW04) and a platform below the SDK's minimum (SW05).
 */
class DefaultWarningDataController : WarningDataController {
    override fun collectWarnings(): List<SecurityWarning> = listOfNotNull(
        SecurityWarning.Tampered.takeIf { SU_PATHS.any { File(it).exists() } },
        SecurityWarning.IntegrityTampered.takeIf { HOOK_CLASSES.any { isClassPresent(it) } },
        SecurityWarning.Emulator.takeIf { isEmulator() },
        SecurityWarning.DebuggerAttached.takeIf { Debug.isDebuggerConnected() },
        SecurityWarning.OsNotSupported.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP }
    )

    /**
     * Class.forName both loads and initialises the class; only ClassNotFoundException is caught,
     * so other loading errors propagate out of collectWarnings.
     */
    private fun isClassPresent(name: String): Boolean = try {
        Class.forName(name)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    private fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") || Build.HARDWARE in listOf("goldfish", "ranchu")

    companion object {
        private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk")
        private val HOOK_CLASSES = listOf("de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS")
    }
}
