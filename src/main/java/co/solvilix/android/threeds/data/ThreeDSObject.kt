package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType

/**
 * A 3-D Secure message, named by its type and protocol version.
 */
interface ThreeDSObject {
    val messageType: MessageType
    val messageVersion: String
}
