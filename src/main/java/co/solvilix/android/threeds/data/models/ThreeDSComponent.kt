package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The 3-D Secure component an error comes from (errorComponent).
 */
enum class ThreeDSComponent {
    @JsonProperty("C") THREE_DS_SDK,
    @JsonProperty("S") THREE_DS_SERVER,
    @JsonProperty("D") DIRECTORY_SERVER,
    @JsonProperty("A") ACS
}
