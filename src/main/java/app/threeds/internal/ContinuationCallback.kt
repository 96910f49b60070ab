package app.threeds.internal

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes the suspended request with the response, or with the failure as an exception.
 */
internal class ContinuationCallback(
  private val continuation: Continuation<Response>,
) : Callback {

  override fun onResponse(call: Call, response: Response) {
    continuation.resume(response)
  }

  override fun onFailure(call: Call, e: IOException) {
    continuation.resumeWithException(e)
  }
}
