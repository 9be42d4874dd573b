package unnamed

import java.util.regex.Pattern

enum class LineType {
    empty,
    delimited_line,
    block_delimiter,
    plainText,
    ddl,
    comment;

    fun isDelimitedLine(): Boolean =
        this == delimited_line

    fun isBlockDelimiter(): Boolean =
        this == block_delimiter

    /**
     * Comments and DDL also count as text.
     */
    fun isText(): Boolean =
        this == plainText || this == comment || this == ddl

    fun isEmpty(): Boolean =
        this == empty

    companion object LineTypeCompanion {
        // Case-insensitive matcher for content ending with a semicolon
        // followed by a // line comment that contains no quote characters
        private val trailingCommentPattern = Pattern.compile(".*;[\\s]*//[^\"']*", Pattern.CASE_INSENSITIVE)
        /**
         * classify uses this to catch "...; // note" lines, which the plain semicolon test would
         * miss.
         */
        val pattern: Pattern get() = trailingCommentPattern
    }
}
