/*
 * HTTP verbs a request can declare, each carrying its wire name.
 */
package app.threeds.internal

internal enum class HttpMethod(val value: String) {
  GET("GET"),
  POST("POST"),
  PATCH("PATCH"),
  DELETE("DELETE"),
}
