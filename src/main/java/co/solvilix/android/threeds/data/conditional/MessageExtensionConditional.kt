/*
 * Rejects a message extension whose data map holds any value longer than 8059 characters once
 * converted to a string, and then rejects any extension flagged as critical.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.errors.SDKProtocolException

/**
 * Conditional validation for [MessageExtension]
 *
 * @property data the data to be validated
 */
class MessageExtensionConditional(override val data: MessageExtension) : Conditionable<MessageExtension> {
    companion object {
        private const val MAX_DATA_LENGTH = 8059
    }
    override fun invoke() {
        val invalidDataSize = data.data?.filter { it.value.toString().length > MAX_DATA_LENGTH }
            ?.count() ?: 0
        if (invalidDataSize > 0) {
            throw SDKProtocolException.invalidFormat(MessageExtension::data.name)
                .copy(message = "data was exceeded maximum length.")
        }
        // The size check runs before the criticality check, so an oversized critical extension
        // reports invalidFormat. Every extension marked critical fails here.
        if (data.criticalityIndicator) {
            throw SDKProtocolException.criticalMessageExtensionNotRecognised()
        }
    }
}
