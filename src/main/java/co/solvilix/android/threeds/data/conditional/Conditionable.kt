package co.solvilix.android.threeds.data.conditional

/**
 * Rules between the fields of [data]; invoke throws an SDKProtocolException when one fails.
 */
interface Conditionable<T> {
    val data: T
    fun invoke()
}
