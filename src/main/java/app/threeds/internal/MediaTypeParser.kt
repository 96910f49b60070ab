package app.threeds.internal

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * A system to construct from content-type string.
 */
internal object MediaTypeParser {

    /**
     * Construct [MediaType] from content-type string.
     */
    fun parseMediaType(s: String): MediaType =
        s.toMediaTypeOrNull() ?: throw IllegalArgumentException("Invalid content-type.")
}
