/*
 * Requires a String property to hold a UUID in canonical text form. Blank input is reported as
 * missing data, and unparseable or non-canonical input as an invalid format.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

internal class UUIDValidator<T>(private val instance: T, private val property: KProperty1<T, String>) {
    fun invoke() {
        val uniqueId = property.get(instance)
        if (uniqueId.isBlank()) {
            throw SDKProtocolException.dataMissing(property.name)
        }
        try {
            val uuid = java.util.UUID.fromString(uniqueId)
            // fromString accepts forms that its toString would not print, such as uppercase hex
            // digits, so this round trip rejects those forms.
            if (uuid.toString() != uniqueId) {
                throw SDKProtocolException.invalidFormat(property.name)
            }
        } catch (exception: IllegalArgumentException) {
            throw SDKProtocolException.invalidFormat(property.name)
        }
    }
}
