/*
 * Sorts one statement line into a LineType using its trimmed, lowercased text. The checks run in a
 * fixed order, and the first one that matches wins.
 */
@file:JvmName("LineClassifier")

package unnamed

fun classify(statement: StatementText): LineType {
    val sc = statement.text

    val s = sc.trim().lowercase()

    if (s.isEmpty()) {
        return LineType.empty
    } else if (s.startsWith("rem") || s.startsWith("--") || s.startsWith("//") || s.startsWith("#")) {
        return LineType.comment
    } else if (LineType.pattern.matcher(s).matches()) {
        return LineType.delimited_line
    } else if (s.equals("/", ignoreCase = true)
        || s.equals("go", ignoreCase = true)
        || s.equals("\$\$;", ignoreCase = true)) {
        return LineType.block_delimiter
    } else if (s.endsWith(";") || s.endsWith("*/")) {
        return LineType.delimited_line
    } else if (s.startsWith("create")
        || s.startsWith("alter")
        || s.startsWith("drop")
        || s.startsWith("truncate")) {
        return LineType.ddl
    }

    return LineType.plainText
}
