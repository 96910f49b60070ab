package security

/** Finds the security warnings that hold for this device and app. */
interface WarningDataController {
    fun collectWarnings(): List<SecurityWarning>
}
