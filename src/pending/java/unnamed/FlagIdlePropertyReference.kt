package unnamed

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference to ParentPanel.flagIdle; set throws unless given a Boolean.
 */
internal class FlagIdlePropertyReference(receiver: Any) : MutablePropertyReference0Impl(receiver, ParentPanel::class.java, "flagIdle", "getFlagIdle()Z", 0) {
    override fun get(): Any? {
        return (receiver as ParentPanel).flagIdle
    }

    override fun set(value: Any?) {
        (receiver as ParentPanel).flagIdle = value as Boolean
    }
}
