package co.solvilix.android.threeds.data.conditional

import kotlin.reflect.KClass

/**
 * Names the [Conditionable] that ConditionalInvocation runs on an instance of the annotated class.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Conditional(val using: KClass<out Conditionable<*>>)
