package co.solvilix.android.threeds.data

/**
 * One device parameter: its name, its EMVCo identifier and the collected result.
 */
interface DeviceData {
    val parameter: String
    val identifier: String
    val result: Result
}
