/*
 * Converts protocol messages between JSON and model objects using one configured Jackson mapper
 * per instance, and reports parse and write failures as SDKProtocolException. deserialize reads
 * the bytes into the requested class and then runs Validator on the result. The other methods
 * cover the ACS content, raw maps, and org.json objects. Factory.create gives each caller its own
 * mapper, so no state is shared.
 */
package app.threeds.internal

import co.solvilix.android.threeds.data.ACSContent
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.validation.Validator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.InvalidFormatException
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.MissingKotlinParameterException
import org.json.JSONObject
import java.io.IOException

internal class JsonMapper {
    /**
     * Unknown fields are skipped and numbers given for enums are rejected. Unrecognized enum
     * strings become null, and null fields are left out when writing. KotlinModule fills Kotlin
     * constructor parameters.
     */
    val mapper: ObjectMapper = ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .registerModule(KotlinModule())

    /**
     * The catch order matters. The Kotlin-parameter and format exceptions are subclasses of
     * MismatchedInputException, which is itself a JsonMappingException, so the more specific
     * clauses must come first.
     */
    fun <T> deserialize(data: ByteArray, klass: Class<T>): T {
        try {
            val result = mapper.readerFor(klass).readValue<T>(data)
            Validator().validate(result)
            return result
        } catch (ex: MissingKotlinParameterException) {
            throw SDKProtocolException.dataMissing(ex.parameter.name.orEmpty(), ex)
        } catch (ex: InvalidFormatException) {
            throw SDKProtocolException.invalidFormat(ex.targetType.simpleName, ex)
        } catch (ex: MismatchedInputException) {
            val message = ex.message ?: ""
            // Jackson reports empty input, such as a zero-length array, with this message prefix.
            if (message.startsWith("No content to map")) {
                throw SDKProtocolException(ErrorCode.InvalidMessage,
                        "No data from receiving message.",
                        "Invalid message from receiving message.",
                        ex)
            }

            throw SDKProtocolException.invalidMessage(ex.targetType.simpleName, ex)
        } catch (ex: JsonMappingException) {
            // If the mapping error wraps an SDKProtocolException, that exception is rethrown as it
            // is.
            throw ex.cause as? SDKProtocolException
                    ?: SDKProtocolException.invalidMessage(cause = ex)
        } catch (ex: SDKProtocolException) {
            // Without this clause, the generic Exception clause below would wrap the exception a
            // second time.
            throw ex
        } catch (ex: Exception) {
            throw SDKProtocolException.invalidMessage(cause = ex)
        }
    }

    fun parseAcsContent(data: JSONObject): ACSContent {
        try {
            // The JSONObject is read back from its string form.
            return mapper.readerFor(ACSContent::class.java).readValue(data.toString())
        } catch (ex: IOException) {
            throw SDKProtocolException.invalidMessage(cause = ex)
        }
    }

    fun <T> serialize(model: T): ByteArray {
        try {
            return mapper.writeValueAsBytes(model)
        } catch (ex: JsonProcessingException) {
            throw SDKProtocolException.invalidMessage(cause = ex)
        }
    }

    fun parseMap(data: ByteArray): Map<String, Any> {
        try {
            // This method is used by ChallengeHandlerImpl to turn the collected device information
            // into the map put in AuthenticationParameters.
            return mapper.readerFor(MapTypeReference()).readValue<Map<String, Any>>(data)
        } catch (ex: IOException) {
            throw SDKProtocolException.invalidMessage(cause = ex)
        }

    }

    /**
     * The value is written as a JSON string and re-parsed into an org.json object. Only
     * IllegalArgumentException is mapped to a protocol error.
     */
    fun <T> toJsonObject(data: T): JSONObject = try {
        JSONObject(mapper.writeValueAsString(data))
    } catch (ex: IllegalArgumentException) {
        throw SDKProtocolException.invalidMessage(cause = ex)
    }

    internal object Factory {
        fun create(): JsonMapper = JsonMapper()
    }
}
