package app.threeds.internal

import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider

internal object SdkCore {
    /**
     * Makes sure the SDK's ephemeral key pair exists; if it cannot be made, the
     * SDKRuntimeException from its generation leaves the caller uninitialised.
     */
    class Initializer {
        init {
            if (SDKEphemeralKeyProvider.keyPair == null) SDKEphemeralKeyProvider.generateKey()
        }
    }
}
