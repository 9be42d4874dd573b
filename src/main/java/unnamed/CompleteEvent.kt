/*
 * AiEvent carrying an optional ChatResponse; toString prints it as Complete(usage=...).
 */
package unnamed

data class CompleteEvent(val usage: ChatResponse?) : AiEvent {
    override fun toString(): String = "Complete(usage=$usage)"
}
