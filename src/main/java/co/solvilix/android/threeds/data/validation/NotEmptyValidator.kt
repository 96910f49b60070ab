/*
 * Fails with a data-missing protocol error when a String property is blank.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

internal class NotEmptyValidator<T>(
    private val instance: T,
    private val property: KProperty1<T, String>
) {

    fun invoke() {
        val value = property.get(instance)
        // isBlank also rejects whitespace-only text such as "  ".
        if (value.isBlank()) {
            throw SDKProtocolException.dataMissing(property.name)
        }
    }
}
