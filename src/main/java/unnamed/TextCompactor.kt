/*
 * Collapses every run of spaces, tabs, CR and LF into one space without trimming, and stops once
 * 200 characters are built.
 */
package unnamed

class TextCompactor private constructor() {
    companion object {
        fun compact(text: String?): String? {
            if (text == null) {
                return null
            }
            val builder = StringBuilder()
            var previousWhitespace = false
            var index = 0
            // For example, "a\n\n\tb" gives "a b" and " x" gives " x", and the result never
            // exceeds 200 characters.
            while (index < text.length && builder.length < 200) {
                val ch = text[index]
                if (ch == '\r' || ch == '\n' || ch == '\t' || ch == ' ') {
                    if (!previousWhitespace) {
                        builder.append(' ')
                        previousWhitespace = true
                    }
                } else {
                    builder.append(ch)
                    previousWhitespace = false
                }
                index++
            }
            return builder.toString()
        }
    }
}
