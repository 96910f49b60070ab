/*
 * Reads a JSON object into a single ChallengeSelectInfo.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.ChallengeSelectInfo
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Deserializing a Map to a ChallengeSelectInfo object.
 */
class ChallengeSelectInfoDeserializer : JsonDeserializer<ChallengeSelectInfo>() {

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ChallengeSelectInfo? {
        val node = p?.codec?.readTree<JsonNode>(p)
        // Only the first field is used, e.g. {"1":"Mobile"} gives the text value Mobile and key 1.
        // An empty object makes next() throw NoSuchElementException.
        return node?.fields()?.next()?.let {
            ChallengeSelectInfo(it.value.textValue(), it.key)
        }
    }
}
