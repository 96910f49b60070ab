/*
 * Fails with an invalid-message protocol error when a property's text form differs from the value
 * required by its Equal annotation.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

internal class EqualValidator<T>(
    private val validation: Equal,
    private val instance: T,
    private val property: KProperty1<T, Any>
) {

    fun invoke() {
        // Compares text forms, so an Int property holding 2 passes a required "2".
        val value = property.get(instance).toString()
        if (value != validation.value) {
            throw SDKProtocolException.invalidMessage(property.name).copy(
                message = "${property.name} was expected ${validation.value} but received $value."
            )
        }
    }
}
