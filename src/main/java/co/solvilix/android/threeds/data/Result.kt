/*
 * Turns a possibly missing string into a Success that holds it or a Failure that holds a
 * DataParameterUnavailability reason.
 */
package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * resultString holds the success value, or the failure's code.
 */
sealed class Result(val resultString: String) {
    data class Success(val result: String) : Result(result)
    data class Failure(val reason: DataParameterUnavailability) : Result(reason.code)
}

/**
 * Null, empty or whitespace-only input such as "  " becomes a NullOrBlankValue failure, and any
 * other string is wrapped unchanged.
 */
fun String?.toResult(): Result =
    if (isNullOrBlank()) Result.Failure(DataParameterUnavailability.NullOrBlankValue) else Result.Success(this)
