/*
 * Maps the acsUiType codes 01 to 05 to challenge UI kinds; reading JSON goes through
 * ACSUiTypeDeserializer, and the JsonProperty names are the codes Jackson writes.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ACSUiTypeDeserializer
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The ACS user interface type of a challenge (acsUiType).
 */
@JsonDeserialize(using = ACSUiTypeDeserializer::class)
enum class ACSUiType {
    @JsonProperty("01") TEXT,
    @JsonProperty("02") SINGLE_SELECT,
    @JsonProperty("03") MULTI_SELECT,
    @JsonProperty("04") OOB,
    @JsonProperty("05") HTML
}
