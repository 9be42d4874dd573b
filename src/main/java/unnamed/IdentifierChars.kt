/*
 * Decides whether a character can belong to an identifier word.
 */
package unnamed

internal class IdentifierChars {
    fun isIdentifierChar(char: Char): Boolean = Character.isLetterOrDigit(char) || char == '_' || char == '$'
}
