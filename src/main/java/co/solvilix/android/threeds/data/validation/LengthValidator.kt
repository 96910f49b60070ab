/*
 * Fails with an invalid-format protocol error when a String property's length differs from the
 * exact length its Length annotation requires.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

internal class LengthValidator<T>(
    private val validation: Length,
    private val instance: T,
    private val property: KProperty1<T, String>
) {

    fun invoke() {
        val value = property.get(instance)
        // The length must match exactly: with length 3, both "ab" and "abcd" fail.
        if (value.length != validation.length) {
            throw SDKProtocolException.invalidFormat(property.name).copy(
                message = "${property.name} was unmatched with ${validation.length} length."
            )
        }
    }
}
