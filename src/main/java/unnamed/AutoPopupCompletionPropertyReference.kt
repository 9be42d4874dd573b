/*
 * Reference to the auto-popup completion flag of a CodeEditor; both get and set cast the receiver,
 * so another receiver type throws.
 */
package unnamed

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AutoPopupCompletionPropertyReference(receiver: Any) : MutablePropertyReference0Impl(receiver, CodeEditor::class.java, "isAutoPopupCompletion", "isAutoPopupCompletion()Z", 0) {
    override fun get(): Any? {
        return (receiver as CodeEditor).isAutoPopupCompletion
    }

    /**
     * Any value that is not a Boolean, null included, makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as CodeEditor).isAutoPopupCompletion = value as Boolean
    }
}
