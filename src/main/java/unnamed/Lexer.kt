package unnamed

import java.io.Reader

/**
 * Reads a completion pattern and hands out its tokens one at a time through the editor's [Tokenizer];
 * "[", "]" and "|" come out as operators.
 */
class Lexer(reader: Reader) {
    private val tokens = Tokenizer(emptySet(), delimiters = ";,(){}.").tokenize(reader.readText()).iterator()

    /** The next token, or null at the end of the text. */
    fun nextToken(): Token2? = if (tokens.hasNext()) tokens.next() else null
}
