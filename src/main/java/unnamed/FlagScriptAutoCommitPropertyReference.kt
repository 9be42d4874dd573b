/*
 * Read-only reference named isFlagScriptAutoCommit whose get returns the isAutoCommit value of its
 * ScriptOptions receiver.
 */
package unnamed

import kotlin.jvm.internal.PropertyReference0Impl

internal class FlagScriptAutoCommitPropertyReference(receiver: Any) : PropertyReference0Impl(receiver, ScriptOptions::class.java, "isFlagScriptAutoCommit", "isFlagScriptAutoCommit()Z", 0) {
    public override fun get(): Any? {
        return (receiver as ScriptOptions).isAutoCommit
    }
}
