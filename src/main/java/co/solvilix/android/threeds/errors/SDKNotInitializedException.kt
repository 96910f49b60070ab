/*
 * Unchecked exception whose message always says the SDK is not initialized.
 */
package co.solvilix.android.threeds.errors

class SDKNotInitializedException : RuntimeException("The SDK is not initialized.")
