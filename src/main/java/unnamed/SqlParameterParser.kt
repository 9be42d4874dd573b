/*
 * Scans SQL text once, character by character, and lists its bind parameters in first-seen order.
 * Boolean flags track whether the scan is inside a quoted string or a comment, where parameter
 * markers are ignored. Outside them it records ? markers, {{name}} and @name. A LinkedHashMap
 * keyed on the marker text drops repeats while keeping order.
 */
package unnamed

object SqlParameterParser {

    private fun isParamNameChar(c: Char): Boolean {
        return c.isLetterOrDigit() || c == '_' || c == '$'
    }

    fun parseParameters(s: String): List<SqlBindParameter> {
        if (s.isBlank()) {
            return emptyList()
        }
        val orderedParameters = LinkedHashMap<String, SqlBindParameter>()

        var inSingle = false
        var inDouble = false
        var inLineComment = false
        var inBlockComment = false
        var positionalIndex = 0
        var i = 0
        while (i < s.length) {
            val c = s[i]
            // Lookahead for two-character tokens; past the end it is a NUL char that matches none
            // of them.
            val n = if (i + 1 < s.length) s[i + 1] else '\u0000'

            if (inLineComment) {
                if (c == '\n') {
                    inLineComment = false
                }
                i++
                continue
            }

            if (inBlockComment) {
                if (c == '*' && n == '/') {
                    inBlockComment = false
                    i += 2
                    continue
                }
                i++
                continue
            }

            if (inSingle) {
                // A doubled quote inside a single-quoted string is an escaped quote, so both are
                // skipped and the string stays open: 'it''s ?' yields no parameter.
                if (c == '\'' && n == '\'') {
                    i += 2
                    continue
                }
                if (c == '\'') {
                    inSingle = false
                }
                i++
                continue
            }

            if (inDouble) {
                if (c == '"') {
                    inDouble = false
                }
                i++
                continue
            }

            if (c == '-' && n == '-') {
                inLineComment = true
                i += 2
                continue
            }
            if (c == '/' && n == '*') {
                inBlockComment = true
                i += 2
                continue
            }
            if (c == '\'') {
                inSingle = true
                i++
                continue
            }
            if (c == '"') {
                inDouble = true
                i++
                continue
            }

            // Each ? gets the next number, so every one is kept: "a = ? and b = ?" gives ?1 and
            // ?2.
            if (c == '?') {
                positionalIndex++
                val key = "?" + positionalIndex
                orderedParameters.putIfAbsent(key, SqlBindParameter(BindKind.POSITIONAL, null, key))
                i++
                continue
            }

            if (c == '{' && n == '{') {
                val start = i
                i += 2
                val nameStart = i
                while (i < s.length && isParamNameChar(s[i])) {
                    i++
                }
                // Only a non-empty name closed by two braces counts; "{{ x }}" or "{{x}" is not
                // recorded, and scanning resumes after the name characters.
                if (i > nameStart && i + 1 < s.length && s[i] == '}' && s[i + 1] == '}') {
                    val name = s.substring(nameStart, i)
                    i += 2
                    // The key keeps the braces, so {{id}} used twice is listed once.
                    val key = s.substring(start, i)
                    orderedParameters.putIfAbsent(key, SqlBindParameter(BindKind.NAMED_BRACES, name, key))
                }
                continue
            }

            if (c == '@') {
                val start = i
                i++
                val nameStart = i
                while (i < s.length && isParamNameChar(s[i])) {
                    i++
                }
                // A lone @ with no name characters after it adds nothing; "@id = @id" gives one
                // entry.
                if (i > nameStart) {
                    val name = s.substring(nameStart, i)
                    val key = s.substring(start, i)
                    orderedParameters.putIfAbsent(key, SqlBindParameter(BindKind.NAMED_AT, name, key))
                }
                continue
            }

            i++
        }

        return orderedParameters.values.toList()
    }

}
