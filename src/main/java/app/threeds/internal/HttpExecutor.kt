/*
 * Sends a ThreeDSRequest over OkHttp and turns the reply into its response type. send enqueues the
 * call and suspends until the callback resumes it. readBody then decrypts JOSE bodies through the
 * request, and handleResponse maps the status code and any in-body error to exceptions. Only after
 * both does the body get deserialized.
 */
package app.threeds.internal

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.ErrorMessage
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.Response

internal class HttpExecutor(
  private val httpClient: OkHttpClient,
  private val serializer: JsonMapper,
) {

  suspend fun <T : ThreeDSObject> send(request: ThreeDSRequest<T>): T {
    try {
      val call = httpClient.newCall(request.build())
      // suspendCoroutine does not react to cancellation of the calling coroutine, so it stays
      // suspended until the callback resumes it.
      val response = suspendCoroutine<Response> { continuation ->
        call.enqueue(ContinuationCallback(continuation))
      }
      val body = readBody(response, request)

      handleResponse(request, response.code, body)

      return serializer.deserialize(body, request.responseType)
    } catch (e: SocketTimeoutException) {
      // Caught ahead of IOException, which it extends; swapping the two clauses would report
      // timeouts as generic request failures.
      throw SDKProtocolException.transactionTimedOut(e)
    } catch (e: IOException) {
      throw SDKRuntimeException("Request failed: ${e.message}.", e)
    }
  }

  private fun handleResponse(
    request: ThreeDSRequest<*>,
    status: Int,
    body: ByteArray,
  ) {
    val bodyText = String(body, Charsets.UTF_8)

    when (status) {
      in 200..299 -> {
        // With status 200, a body such as {"errorCode":"203"} is thrown as the deserialized
        // ErrorMessage; only an ErrorMessageRequest accepts it as its result.
        if (isErrorBody(body)) {
          if (request is ErrorMessageRequest) return

          throw serializer.deserialize(
            body,
            ErrorMessage::class.java,
          )
        }
      }

      in 300..399 -> {
        throw SDKRuntimeException("Redirection is not allowed: $bodyText")
      }

      in 400..499 -> {
        throw SDKRuntimeException("Client error: $bodyText")
      }

      in 500..599 -> {
        throw SDKRuntimeException("Server error: $bodyText")
      }

      else -> {
        throw SDKRuntimeException("Unexpected error: $bodyText")
      }
    }
  }

  private fun isErrorBody(body: ByteArray): Boolean {
    return try {
      // Any parse failure, such as an empty or non-object body, counts as no error.
      serializer.parseMap(body).containsKey("errorCode")
    } catch (e: Exception) {
      false
    }
  }

  companion object {

    private fun readBody(response: Response, request: ThreeDSRequest<*>): ByteArray {
      val rawBody = response.body?.bytes() ?: ByteArray(0)

      val contentType = response.header("Content-Type")
      // Only a Content-Type containing jose, in any letter case, marks the body as encrypted; a
      // missing body has already become an empty array.
      if (contentType == null || !contentType.contains("jose", ignoreCase = true)) {
        return rawBody
      }

      if (request is PayloadDecryptor) {
        return request.decrypt(String(rawBody))
          .toByteArray(Charsets.UTF_8)
      }

      throw SDKRuntimeException(
        "${request::class.java.simpleName} must implement ${PayloadDecryptor::class.java.simpleName}.",
      )
    }
  }
}
