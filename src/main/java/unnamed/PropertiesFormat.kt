package unnamed

import java.util.TreeMap

/**
 * Utility for serialising and parsing simple `key=value` property files.
 */
object PropertiesFormat {
    /**
     * Serialises an ordered map into a newline-separated `key=value` string.
     *
     * Order is preserved based on the map implementation provided by the caller.
     *
     * @param values Map of licence fields to serialise
     * @return Newline-joined text representation of [values]
     */
    fun serialize(values: Map<String, String>): String {
        val sb = StringBuilder()

        // Every entry ends with "\n", the last one included, so {A=1, B=2} becomes "A=1\nB=2\n".
        // The signer must produce the same bytes.
        for ((key, value) in values) {
            sb.append(key)
                .append("=")
                .append(value)
                .append("\n")
        }

        return sb.toString()
    }

    /**
     * Parses a `key=value` formatted string
     * Empty lines and lines beginning with `#` are ignored.
     *
     * Only the first `=` of a line separates the key from the value.
     *
     * @param input The full licence string input
     * @return An ordered map of parsed key-value pairs
     */
    fun parse(
        input: String
    ): Map<String, String> {
        fun trimLine(
            line: String
        ): String = line.trim()

        fun isContentLine(
            line: String
        ): Boolean {
            return line.isNotEmpty()
                && !line.startsWith("#")
        }

        // TreeMap sorts keys, and a repeated key keeps the last value seen.
        val values =
            TreeMap<String, String>()

        // Whole lines are trimmed before the comment check, so indented "#" lines are skipped too.
        // Spaces around "=" remain: "A = b" yields key "A " and value " b".
        val lines =
            input
                .lineSequence()
                .map(::trimLine)
                .filter(::isContentLine)
                .toList()

        for (line in lines) {
            val separator =
                line.indexOf("=")

            // Lines without "=" and lines starting with "=" are dropped silently. The value may
            // contain "=": "A=b=c" gives A -> "b=c".
            if (separator > 0) {
                val key = line.substring(
                    0,
                    separator
                )

                val value = line.substring(
                    separator + 1
                )

                values[key] = value
            }
        }

        return values
    }
}
