/*
 * Contract for turning an encrypted string into a parsed JSON object.
 */
package app.threeds.internal

import org.json.JSONObject

internal interface JsonDecryptor {
  fun decryptToJson(encryptedData: String): JSONObject
}
