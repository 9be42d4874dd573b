/*
 * Read-only reference named isFlagScriptIgnoreErrors whose get returns the ignoreErrors value of
 * the ScriptOptions receiver passed in.
 */
package unnamed

import kotlin.jvm.internal.PropertyReference0Impl

internal class FlagScriptIgnoreErrorsPropertyReference(receiver: Any) : PropertyReference0Impl(receiver, ScriptOptions::class.java, "isFlagScriptIgnoreErrors", "isFlagScriptIgnoreErrors()Z", 0) {
    public override fun get(): Any? {
        return (receiver as ScriptOptions).ignoreErrors
    }
}
