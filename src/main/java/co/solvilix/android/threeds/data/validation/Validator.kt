/*
 * Walks an object's Kotlin properties by reflection, recursing into list elements and into
 * MessageExtension and ImageInfo values. It then runs the check that matches each annotation on
 * the property's backing Java field. The per-annotation validators read the property again from
 * the instance and throw an SDKProtocolException on the first failure, which stops the whole walk.
 * ConditionalInvocation runs on the instance only after every property passes.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.ImageInfo
import co.solvilix.android.threeds.data.conditional.ConditionalInvocation
import co.solvilix.android.threeds.data.models.MessageExtension
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

internal class Validator {

    /**
     * Values are matched by exact class, so subclasses of these types are not recursed into.
     */
    private val validatableClasses: List<Class<*>> by lazy {
        listOf(MessageExtension::class.java, ImageInfo::class.java)
    }

    fun <T> validate(instance: T) {
        val members = (instance as Any).javaClass.kotlin.memberProperties
        // declaredFields covers only the concrete class, so annotations on inherited fields, or on
        // properties without a backing field, are never checked.
        val fields = instance.javaClass.declaredFields
        members.forEach { property ->
            val value = property.get(instance) ?: return@forEach // Avoid validation for null value
            // Nested values are validated before the owning property's own annotations are
            // checked.
            if (value is List<*>) {
                value.forEach { message ->
                    message?.let { validate(it) }
                }
            }
            if (validatableClasses.contains(value.javaClass)) {
                validate(value)
            }

            val field = fields.firstOrNull { it.name == property.name }
            if (field != null) {
                val maxLength = field.getAnnotation(MaxLength::class.java)
                if (field.isAnnotationPresent(MaxLength::class.java) && maxLength != null) {
                    // The String casts for MaxLength, Length, UUID and NotEmpty are unchecked, so
                    // the annotated property must really hold a String.
                    MaxLengthValidator(maxLength, instance, property as KProperty1<T, String>).invoke()
                }

                val length = field.getAnnotation(Length::class.java)
                if (field.isAnnotationPresent(Length::class.java) && length != null) {
                    LengthValidator(length, instance, property as KProperty1<T, String>).invoke()
                }

                if (field.isAnnotationPresent(UUID::class.java)) {
                    UUIDValidator(instance, property as KProperty1<T, String>).invoke()
                }

                if (field.isAnnotationPresent(NotEmpty::class.java)) {
                    NotEmptyValidator(instance, property as KProperty1<T, String>).invoke()
                }

                val equal = field.getAnnotation(Equal::class.java)
                if (field.isAnnotationPresent(Equal::class.java) && equal != null) {
                    EqualValidator(equal, instance, property as KProperty1<T, Any>).invoke()
                }

                val maxItem = field.getAnnotation(MaxItem::class.java)
                if (field.isAnnotationPresent(MaxItem::class.java) && maxItem != null) {
                    MaxItemValidator(maxItem, instance, property as KProperty1<T, List<*>>).invoke()
                }
            }
        }
        ConditionalInvocation<T>().invoke(instance)
    }
}
