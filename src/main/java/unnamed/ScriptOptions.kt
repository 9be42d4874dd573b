/*
 * Reads the script preferences afresh on each access, and both default to true.
 */
package unnamed

class ScriptOptions internal constructor() {

    val ignoreErrors: Boolean
        get() = PreferenceStore.getBoolean("ScriptIgnoreErrors", true)

    val isAutoCommit: Boolean
        get() = PreferenceStore.getBoolean("ScriptAutoCommit", true)

}
