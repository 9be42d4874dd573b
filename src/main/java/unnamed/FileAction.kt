package unnamed

/**
 * Marks an action that opens or creates a project file.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class FileAction
