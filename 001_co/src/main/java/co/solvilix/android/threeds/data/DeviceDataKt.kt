@file:JvmName("DeviceDataKt")

package co.solvilix.android.threeds.data

/**
 * A helper function to determine if data has been successfully gathered.
 *
 * @return Return `true` if the `result` is `Success`, otherwise `false`.
 */
val DeviceData.hasData: Boolean
    get() = this.result is Result.Success
