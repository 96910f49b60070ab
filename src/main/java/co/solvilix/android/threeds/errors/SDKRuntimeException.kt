package co.solvilix.android.threeds.errors

/**
 * A failure inside the SDK that is not an EMVCo protocol error.
 */
class SDKRuntimeException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
