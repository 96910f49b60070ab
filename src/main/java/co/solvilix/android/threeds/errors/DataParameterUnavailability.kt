package co.solvilix.android.threeds.errors

/**
 * Why a device parameter is unavailable, as the EMVCo device information codes.
 */
enum class DataParameterUnavailability(val code: String) {
    PlatformVersionNotSupportedOrDeprecated("RE02"),
    PermissionRequired("RE03"),
    NullOrBlankValue("RE04")
}
