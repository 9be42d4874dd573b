/*
 * AiEvent wrapping an Exception; AnthropicProvider.parseEvent sends one when a line fails to
 * decode.
 */
package unnamed

data class ErrorEvent(val exception: Exception) : AiEvent {
    override fun toString(): String = "Error(exception=$exception)"
}
