/*
 * Walks an object graph by reflection and runs the validator named by each @Conditional annotation
 * it finds. The root object is validated first if its class is annotated. Then each non-null
 * member property is visited, and the walk recurses into annotated values and into every List
 * element. Only the two using classes below are mapped to validators, and any other class is
 * ignored.
 */
package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.MessageExtension
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties

class ConditionalInvocation<T> {
    private fun invokeConditionalClass(conditional: Conditional, data: T) {
        val conditionable: Conditionable<*>? = when(conditional.using) {
            ChallengeResponseConditional::class -> ChallengeResponseConditional(data as ChallengeResponse)
            MessageExtensionConditional::class -> MessageExtensionConditional(data as MessageExtension)
            else -> null
        }
        conditionable?.invoke()

    }
    fun invoke(data: T) {
        if ((data as Any).javaClass.isAnnotationPresent(Conditional::class.java)) {
            data.javaClass.getAnnotation(Conditional::class.java)?.also { conditional ->
                invokeConditionalClass(conditional, data)
            } ?: return
        }

        (data::class as KClass<Any>).memberProperties.forEach { property ->
            property.get(data)?.let { obj ->
                if (obj.javaClass.isAnnotationPresent(Conditional::class.java)) {
                    invoke(obj as T)
                }
                // The walk recurses into list elements even when they are not annotated, so their
                // own properties are still visited.
                if (obj is List<*>) {
                    obj.forEach { item ->
                        invoke(item as T)
                    }
                }
            }
        }
    }
}
