/*
 * Unchecked exception raised with a caller-supplied message for rejected input.
 */
package co.solvilix.android.threeds.errors

class InvalidInputException(message: String) : RuntimeException(message)
