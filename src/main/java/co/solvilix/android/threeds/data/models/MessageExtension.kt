package co.solvilix.android.threeds.data.models

import android.os.Parcelable
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.conditional.MessageExtensionConditional
import co.solvilix.android.threeds.data.validation.MaxLength
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * Message extensions object.
 *
 * @param id: String Maximum length: 64 characters.
 * @param name: String Maximum length: 64 characters.
 * @param data: name, value pairs of the extension.
 * @param criticalityIndicator: Boolean criticality indicator of the extension.
 */
@Parcelize
@Conditional(using = MessageExtensionConditional::class)
data class MessageExtension(
    @MaxLength(64) val id: String? = null,
    @MaxLength(64) val name: String? = null,
    val data: Map<String, @RawValue Any>? = null,
    val criticalityIndicator: Boolean = false
) : Parcelable
