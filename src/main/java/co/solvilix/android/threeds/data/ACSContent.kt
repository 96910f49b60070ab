/*
 * Immutable value that bundles the SDK and ACS ephemeral public keys with the ACS URL.
 */
package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.parameters.EphemPubKey

data class ACSContent(val sdkEphemPubKey: EphemPubKey, val acsEphemPubKey: EphemPubKey, val acsURL: String)
