/*
 * Immutable DeviceData implementation that holds a parameter, its identifier and a Result.
 */
package co.solvilix.android.threeds.data

data class DeviceDataImpl(override val parameter: String, override val identifier: String, override val result: Result) : DeviceData
