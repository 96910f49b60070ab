package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Deserializes a message type from its value, e.g. "CRes".
 */
class MessageTypeDeserializer : JsonDeserializer<MessageType>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): MessageType {
        val node = p?.codec?.readTree<JsonNode>(p)
        val value = node?.textValue() ?: ""
        // A value that names no message type makes the message invalid.
        return MessageType.values().firstOrNull { it.value == value }
            ?: throw SDKProtocolException.invalidMessage(p?.currentName ?: "messageType")
    }
}
