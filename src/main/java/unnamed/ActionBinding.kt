package unnamed

/**
 * Marks a method as the action of the same name in the owner's MessageBundle. The flags name
 * conditions registered with MessageBundle.registerFlag: enabledFlag enables the action's controls,
 * selectedFlag checks its menu item.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ActionBinding(val enabledFlag: String = "", val selectedFlag: String = "")
