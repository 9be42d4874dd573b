/*
 * Turns source text into a flat list of typed spans for syntax colouring. tokenize walks the text
 * once from left to right, and at each position the first rule that matches, in a fixed order,
 * picks the token kind and how far to advance. The constructor's sets and flags describe one
 * language, and forLanguage builds those settings for each supported language from shared keyword
 * and type sets. Quoted strings hand off to closingQuote to find their end. Whitespace advances
 * without making a token, so the spans can leave gaps but never overlap.
 */
package unnamed

import java.util.Locale

/**
 * Splits the text of one language into tokens: comments, quoted strings, numbers, words (keywords,
 * types and identifiers), delimiters and operators.
 */
class Tokenizer(
    private val keywords: Set<String>,
    private val types: Set<String> = emptySet(),
    private val lineComments: List<String> = emptyList(),
    private val blockComments: Boolean = true,
    private val quotes: Map<Char, TokenType> = mapOf('\'' to TokenType.STRING, '"' to TokenType.STRING2),
    private val backslashEscapes: Boolean = false,
    private val delimiters: String = ";,()[]{}.",
) {
    /**
     * Every branch moves i forward by at least one character, so the loop always ends, and each
     * token starts where the previous rule stopped.
     */
    fun tokenize(text: String): List<Token2> {
        val tokens = ArrayList<Token2>()
        var i = 0
        val n = text.length
        while (i < n) {
            val c = text[i]
            val start = i
            // The order of the branches matters: line comments are tested before delimiters and
            // operators, so SQL "--" or "//" becomes one COMMENT rather than two OPERATOR tokens.
            val type: TokenType? = when {
                c.isWhitespace() -> { i++; null }
                lineComments.any { text.startsWith(it, i) } -> {
                    // The comment stops before the newline, which the whitespace branch then
                    // consumes; with no newline it runs to the end, so "-- x" gives (COMMENT, 0,
                    // 4).
                    i = text.indexOf('\n', i).let { if (it < 0) n else it }
                    TokenType.COMMENT
                }
                blockComments && text.startsWith("/*", i) -> {
                    i = text.indexOf("*/", i + 2).let { if (it < 0) n else it + 2 }
                    TokenType.COMMENT
                }
                // Only the characters in quotes open a string; any other quote character falls
                // through to OPERATOR.
                c in quotes -> {
                    i = closingQuote(text, i + 1, c)
                    quotes[c]
                }
                c.isDigit() -> {
                    // Letters and dots continue a number, so "1.5e3", "0x1F" and even "12abc" are
                    // each one NUMBER, while ".5" is a DELIMITER followed by the number "5".
                    while (i < n && (text[i].isLetterOrDigit() || text[i] == '.')) i++
                    TokenType.NUMBER
                }
                // '@' and '$' may start a word, but only '$' may continue one, so "a@b" splits
                // into the words "a" and "@b".
                c.isLetter() || c == '_' || c == '$' || c == '@' -> {
                    i++
                    while (i < n && (text[i].isLetterOrDigit() || text[i] == '_' || text[i] == '$')) i++
                    val word = text.substring(start, i).lowercase(Locale.ROOT)
                    when (word) {
                        in keywords -> TokenType.KEYWORD
                        in types -> TokenType.TYPE
                        else -> TokenType.IDENTIFIER
                    }
                }
                // Delimiters and operators are one character each, so "<=" becomes two OPERATOR
                // tokens.
                c in delimiters -> { i++; TokenType.DELIMITER }
                else -> { i++; TokenType.OPERATOR }
            }
            // Whitespace yields a null type and makes no token.
            if (type != null) tokens.add(Token2(type, start, i - start))
        }
        return tokens
    }

    /** The index after the quote that closes the one before [from]; a doubled quote or an escaped one stays inside. */
    private fun closingQuote(text: String, from: Int, quote: Char): Int {
        // Example without backslash escapes: for 'it''s' the doubled quote at 3 and 4 is skipped
        // and the quote at 6 returns 7, so the whole string is one token.
        var i = from
        while (i < text.length) {
            val c = text[i]
            // With backslash escapes the escaped character is skipped unseen, and a doubled quote
            // then ends the string at its first quote.
            if (backslashEscapes && c == '\\') i += 2
            else if (c == quote && i + 1 < text.length && text[i + 1] == quote && !backslashEscapes) i += 2
            else if (c == quote) return i + 1
            else i++
        }
        // An unclosed string runs to the end of the text; this also clamps an index that a
        // trailing backslash pushed past the end.
        return text.length
    }

    companion object {
        /**
         * These sets hold lowercase words only, because tokenize lowercases every word before the
         * lookup.
         */
        private val sqlKeywords = ("select from where and or not in is null like between exists as on join inner left right full outer cross " +
            "natural using group by order having limit offset union all distinct insert into values update set delete create alter drop " +
            "table view index sequence schema database primary foreign key references unique check default constraint add column " +
            "begin commit rollback transaction case when then else end asc desc with recursive returning grant revoke truncate " +
            "if replace trigger function procedure return returns declare cascade restrict top fetch next rows only true false").split(' ').toSet()
        private val sqlTypes = ("int integer smallint bigint tinyint serial bigserial decimal numeric real float double precision " +
            "char varchar nvarchar text clob blob bytea boolean bool date time timestamp timestamptz interval json jsonb uuid xml").split(' ').toSet()
        private val groovyKeywords = ("def var class interface enum trait extends implements import package new return if else for while do " +
            "switch case default break continue try catch finally throw throws in instanceof as true false null this super static final " +
            "public private protected abstract void let const function typeof").split(' ').toSet()
        /**
         * Lowercased to match the lowered words, so "String" and "string" both count as a type.
         */
        private val groovyTypes = "int long short byte char boolean float double String Object List Map".lowercase(Locale.ROOT).split(' ').toSet()

        /** The tokenizer of a language; null for plain text. */
        @JvmStatic
        fun forLanguage(language: SyntaxLanguage): Tokenizer? = when (language) {
            // SQL uses no backslash escapes, so a doubled quote is what keeps a quote inside a
            // string; backtick-quoted names are coloured as STRING2.
            SyntaxLanguage.SQL -> Tokenizer(sqlKeywords, sqlTypes, listOf("--"), quotes = mapOf('\'' to TokenType.STRING, '"' to TokenType.STRING2, '`' to TokenType.STRING2))
            // JavaScript shares Groovy's keyword and type sets.
            SyntaxLanguage.Groovy, SyntaxLanguage.JavaScript ->
                Tokenizer(groovyKeywords, groovyTypes, listOf("//"), backslashEscapes = true)
            // JSON quotes only with '"', so a single quote becomes an OPERATOR.
            SyntaxLanguage.Json -> Tokenizer(setOf("true", "false", "null"), quotes = mapOf('"' to TokenType.STRING), backslashEscapes = true)
            SyntaxLanguage.Bash -> Tokenizer(setOf("if", "then", "else", "fi", "for", "do", "done", "while", "case", "esac", "export", "echo"),
                lineComments = listOf("#"), blockComments = false, backslashEscapes = true)
            else -> null
        }
    }
}
