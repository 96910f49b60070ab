/*
 * Implemented by requests whose JOSE responses HttpExecutor must decrypt before parsing.
 */
package app.threeds.internal

internal interface PayloadDecryptor {
  fun decrypt(encryptedData: String): String
}
