/*
 * String helpers for splitting, null-normalising, shortening, cleaning control characters and
 * turning labels into lowercase column names.
 */
package unnamed

import java.util.Locale

/**
 * Empty or whitespace-only input gives an empty list, but inner blanks are kept: "a,,b" gives [a,
 * , b].
 */
fun String.splitCommaList(): List<String> {
    val list = this.split(',').map { it.trim() }
    if (list.size == 1 && list[0].isEmpty()) return listOf()
    return list
}

fun String?.trimToNull(): String? {
    val s = this ?: return null
    val t = s.trim()
    return if (t.isEmpty()) null else t
}

fun String?.emptyToNull(): String? {
    val s = this ?: return null
    return if (s.isEmpty()) null else s
}

/**
 * "abcdef".truncate(3) gives "abc…", which is four characters, because the ellipsis is added past
 * maxLength.
 */
fun String.truncate(maxLength: Int): String {
    return if (this.length <= maxLength) this else this.substring(0, maxLength) + "\u2026"
}

/**
 * This walks the string by code point, and keeps control characters that count as whitespace, such
 * as tab, CR and LF.
 */
fun String.stripControlChars(): String {
    val result = StringBuilder(this.length)
    var i = 0
    while (i < this.length) {
        val cp = this.codePointAt(i)
        if (!Character.isISOControl(cp) || Character.isWhitespace(cp) || cp == '\n'.code) {
            result.appendCodePoint(cp)
        }
        i += Character.charCount(cp)
    }
    return result.toString()
}

/**
 * Only these four are escaped; backslashes and other control characters pass through unchanged.
 */
fun String.escapeControlChars(): String {
    val sb = StringBuilder()
    for (ch in this) {
        when (ch) {
            '\n' -> sb.append("\\n")
            '\r' -> sb.append("\\r")
            '\t' -> sb.append("\\t")
            '\b' -> sb.append("\\b")
            else -> sb.append(ch)
        }
    }
    return sb.toString()
}

/**
 * " 2nd Col-Name! " becomes "2nd_Col_Name!", then "2nd_Col_Name", then "_2nd_Col_Name" and finally
 * "_2nd_col_name". Input made only of non-ASCII letters, such as "é", ends as "column".
 */
fun String.toColumnName(): String {
    if (isBlank()) {
        return "column"
    }
    val input = this.trim()
    // Replace any whitespace or hyphens with underscores
    var name = input.replace(Regex("[\\s\\-]+"), "_")
    // Remove any characters not conforming to [A-Za-z0-9_]
    name = name.replace(Regex("[^A-Za-z0-9_]"), "")
    // If the first character is a digit, prepend an underscore
    if (name.isNotEmpty() && !name.first().isLetter() && name.first() != '_') {
        name = "_$name"
    }
    // Convert to lowercase
    name = name.lowercase(Locale.ROOT)
    // If empty after sanitization, revert to default 'column'
    return name.ifEmpty { "column" }
}
