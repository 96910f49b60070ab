/*
 * Unchecked exception whose message always says the SDK is already initialized.
 */
package co.solvilix.android.threeds.errors

class SDKAlreadyInitializedException : RuntimeException("The SDK is already initialized.")
