/*
 * Reads an int field reflectively, yielding null on IllegalArgumentException.
 */
package device

import java.lang.reflect.Field
import kotlin.reflect.KClass

fun Field.readIntField(kc: KClass<*>): Int? {
    return try {
        getInt(kc)
    } catch (ce: IllegalArgumentException) {
        null
    }
}
