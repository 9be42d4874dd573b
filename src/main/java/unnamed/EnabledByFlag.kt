package unnamed

/** Marks a method as an action of the owner's MessageBundle, enabled while the named flag is set. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EnabledByFlag(val flag: String)
