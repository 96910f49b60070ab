package co.solvilix.android.threeds.data

/**
 * One device parameter: its name, its EMVCo identifier and the collected result.
 */
interface DeviceData {
    val parameter: String
    val identifier: String
    val result: Result
}

/**
 * A helper function to determine if data has been successfully gathered.
 *
 * @return Return `true` if the `result` is `Success`, otherwise `false`.
 */
val DeviceData.hasData: Boolean
    get() = this.result is Result.Success
