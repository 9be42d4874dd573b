/*
 * AiEvent holding one piece of text, printed by toString as Chunk(text=...).
 */
package unnamed

data class TextChunkEvent(val text: String) : AiEvent {
    override fun toString(): String = "Chunk(text=$text)"
}
