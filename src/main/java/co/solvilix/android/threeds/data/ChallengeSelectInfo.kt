package co.solvilix.android.threeds.data

import android.os.Parcelable

import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoDeserializer
import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoSerializer

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize

import kotlinx.android.parcel.Parcelize

/**
 * A selectable challenge option, made of a display label and its value.
 */
@Parcelize
@JsonSerialize(using = ChallengeSelectInfoSerializer::class)
@JsonDeserialize(using = ChallengeSelectInfoDeserializer::class)
data class ChallengeSelectInfo(val label: String, val value: String) : Parcelable
