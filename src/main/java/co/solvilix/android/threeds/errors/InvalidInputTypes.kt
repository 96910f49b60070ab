/*
 * Reasons for rejected input, each carrying its message text.
 */
package co.solvilix.android.threeds.errors

enum class InvalidInputTypes(val message: String) {
    Duplicate("The parameter already exists.")
}
