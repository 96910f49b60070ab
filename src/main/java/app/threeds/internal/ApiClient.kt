package app.threeds.internal

import android.os.Build
import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.ThreeDSObject
import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

internal class ApiClient(
  private val httpClient: OkHttpClient,
  private val serializer: JsonMapper = JsonMapper.Factory.create(),
) {

  /**
   * A new HttpExecutor is made for each call, but all of them share one OkHttpClient.
   */
  suspend fun <T : ThreeDSObject> execute(request: ThreeDSRequest<T>): T =
    HttpExecutor(httpClient, serializer).send(request)

  object ApiClientFactory {

    /**
     * Creates an [ApiClient] instance configured with HTTP settings.
     *
     * This function initializes the API client with:
     * - Default timeout settings
     * - [RequestInterceptor] for handling requests
     * - Android SDK version-specific configuration:
     *   - API > 21: Uses `ConnectionSpec` with `TlsVersion.TLS_1_2` and secure cipher suites.
     *   - API ≤ 21: Falls back to `TLSPatch` for TLS compatibility.
     *
     * @return An instance of [ApiClient].
     */
    fun create(): ApiClient {
      // Connect, write and read each get this full limit, so one call can take longer than this
      // value overall.
      val requestTimeout = ThreeDSConfig.default.requestMaximumTimeoutMillis

      val builder = OkHttpClient.Builder()
        .connectTimeout(requestTimeout, TimeUnit.MILLISECONDS)
        .writeTimeout(requestTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(requestTimeout, TimeUnit.MILLISECONDS)
        .addInterceptor(RequestInterceptor())

      // Above API 21, only TLS 1.2 with these three AES-128-GCM suites is offered. A server
      // supporting none of them fails the handshake.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
          .tlsVersions(TlsVersion.TLS_1_2)
          .cipherSuites(
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
          ).build()

        builder.connectionSpecs(listOf(spec))
      } else {
        // If TLSPatch throws here, the builder keeps OkHttp's default socket factory and trust
        // manager.
        try {
          builder.sslSocketFactory(
            TLSPatch.TLSSocketFactory(),
            TLSPatch.systemDefaultTrustManager(),
          )
        } catch (e: GeneralSecurityException) {
          // Fallback to default SSL configuration
        }
      }

      return ApiClient(builder.build())
    }
  }
}
