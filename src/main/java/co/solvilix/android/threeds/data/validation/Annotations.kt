package co.solvilix.android.threeds.data.validation

/*
 * Field checks that Validator reads at run time from the backing fields of a received message.
 */

/** The value's text form must equal [value]. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Equal(val value: String)

/** A list holds at most [size] items. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MaxItem(val size: Int)

/** A string holds at most [length] characters. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MaxLength(val length: Int)

/** A string holds exactly [length] characters. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Length(val length: Int)

/** A string must not be blank. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NotEmpty

/** A string must be a UUID in its canonical form. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class UUID
