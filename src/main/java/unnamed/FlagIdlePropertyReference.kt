package unnamed

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to QueryEditor.idle; set throws unless given a Boolean.
 */
internal class FlagIdlePropertyReference(receiver: Any) : MutablePropertyReference0Impl(receiver, QueryEditor::class.java, "idle", "getIdle()Z", 0) {
    override fun get(): Any? {
        return (receiver as QueryEditor).idle
    }

    override fun set(value: Any?) {
        (receiver as QueryEditor).idle = value as Boolean
    }
}
