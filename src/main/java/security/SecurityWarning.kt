package security

/** The EMVCo 3DS SDK security warnings; SW carries their ids. */
enum class SecurityWarning(val id: String) {
    Tampered("SW01"),
    IntegrityTampered("SW02"),
    Emulator("SW03"),
    DebuggerAttached("SW04"),
    OsNotSupported("SW05");

    fun toJsonValue(): String = id
}
