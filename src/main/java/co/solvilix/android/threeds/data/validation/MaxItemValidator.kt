/*
 * Fails with an invalid-format protocol error when a list property holds more elements than its
 * MaxItem annotation allows.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

internal class MaxItemValidator<T>(
    private val validation: MaxItem,
    private val instance: T,
    private val property: KProperty1<T, List<*>>
) {

    fun invoke() {
        val list = property.get(instance)
        // The limit is inclusive: with size 3, a three-element list passes and a four-element list
        // fails.
        if (list.size > validation.size) {
            throw SDKProtocolException.invalidFormat(property.name).copy(
                message = "${property.name} was exceeded maximum ${validation.size}."
            )
        }
    }
}
