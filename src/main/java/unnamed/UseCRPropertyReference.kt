/*
 * Mutable reference to the isUseCR flag of a CodeEditor receiver; set throws unless given a
 * Boolean.
 */
package unnamed

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UseCRPropertyReference(receiver: Any) : MutablePropertyReference0Impl(receiver, CodeEditor::class.java, "isUseCR", "isUseCR()Z", 0) {
    override fun get(): Any? {
        return (receiver as CodeEditor).isUseCR
    }

    override fun set(value: Any?) {
        (receiver as CodeEditor).isUseCR = value as Boolean
    }
}
