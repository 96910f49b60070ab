/*
 * Parcelable value of three nullable strings, all defaulting to null, so it can be passed through
 * Android bundles.
 */
package co.solvilix.android.threeds.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImageInfo(
    val medium: String? = null,
    val high: String? = null,
    val extraHigh: String? = null
) : Parcelable
