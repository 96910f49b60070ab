/*
 * Describes one HTTP call to the 3DS server. Implementers supply the method, URL, body and
 * response class, and build combines the first three into an OkHttp Request.
 */
package app.threeds.internal

import co.solvilix.android.threeds.data.ThreeDSObject
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

internal interface ThreeDSRequest<T : ThreeDSObject> {
    val method: HttpMethod
    val path: HttpUrl
    val responseType: Class<T>
    val payload: RequestBody
    fun build(): Request = Request.Builder()
            .method(method.value, payload)
            .url(path)
            .build()

    companion object {
        // Parsed once when the companion loads; an unparsable string would throw
        // IllegalArgumentException at that point.
        val jsonMediaType: MediaType = MediaTypeParser.parseMediaType("application/json;charset=UTF-8")

        val joseMediaType: MediaType = MediaTypeParser.parseMediaType("application/jose;charset=UTF-8")
    }
}
