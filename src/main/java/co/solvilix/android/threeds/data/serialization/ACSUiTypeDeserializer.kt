/*
 * Turns the acsUiType field, a JSON string that holds a number, into an ACSUiType: "2" gives
 * SINGLE_SELECT. Every missing, non-numeric or unmatched value ends as an SDKProtocolException.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/**
 * Deserializes the integer value of ACS UI Type.
 */
class ACSUiTypeDeserializer : JsonDeserializer<ACSUiType>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ACSUiType {
        val node = p?.codec?.readTree<JsonNode>(p)
        // Jackson gives no text value for an absent node or a non-string node such as the bare
        // number 2, so both are reported as missing data.
        val value = node?.textValue() ?: ""
        if (value.isBlank()) throw SDKProtocolException.dataMissing("acsUiType")
        return try {
            // toInt accepts a sign or leading zeros, so "05" gives HTML, but " 5" fails to parse.
            when (val acsIntegerType = value.toInt()) {
                1 -> ACSUiType.TEXT
                2 -> ACSUiType.SINGLE_SELECT
                3 -> ACSUiType.MULTI_SELECT
                4 -> ACSUiType.OOB
                5 -> ACSUiType.HTML
                in 6..79 -> throw SDKProtocolException.invalidFormat("acsUiType").copy(message = "acsUiType value was reserved for EMVCo future use.")
                in 80..99 -> throw SDKProtocolException.invalidFormat("acsUiType").copy(message = "acsUiType value was reserved for DS use.")
                else -> throw SDKProtocolException.invalidFormat("acsUiType").copy(message = "acsUiType was invalided from receiving message.")
            }
        } catch (t: Throwable) {
            // Only a NumberFormatException is turned into invalid format. The exceptions thrown
            // above for codes such as 42 or 0 keep their own messages.
            when(t) {
                is NumberFormatException -> throw SDKProtocolException.invalidFormat("acsUiType", t)
                else -> throw t
            }
        }
    }
}
