package unnamed

/** The kind of a token, which picks the colour and font it is drawn in. */
enum class TokenType { KEYWORD, KEYWORD2, COMMENT, COMMENT2, STRING, STRING2, TYPE, TYPE2, TYPE3, REGEX, REGEX2, NUMBER, DELIMITER, IDENTIFIER, OPERATOR }

/** A token of a text: its kind and its span, [start] counted in characters from the start of the text. */
class Token2(val type: TokenType?, val start: Int, val length: Int) {
    val end: Int get() = start + length
}
