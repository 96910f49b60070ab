package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.ChallengeSelectInfo
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

/**
 * Serializes a ChallengeSelectInfo as a one-field object, its value as the key and its label as
 * the text, the form ChallengeSelectInfoDeserializer reads.
 */
class ChallengeSelectInfoSerializer : JsonSerializer<ChallengeSelectInfo>() {
    override fun serialize(value: ChallengeSelectInfo, gen: JsonGenerator, serializers: SerializerProvider?) {
        gen.writeStartObject()
        gen.writeStringField(value.value, value.label)
        gen.writeEndObject()
    }
}
