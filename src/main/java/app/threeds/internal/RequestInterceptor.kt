package app.threeds.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks the server for the reply types the SDK reads: plain JSON or an encrypted JOSE body.
 */
internal class RequestInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
    chain.request().newBuilder()
      .header("Accept", "application/json, application/jose")
      .build(),
  )
}
