package unnamed

import java.util.Random

/**
 * Makes texts that match a simple regular expression: literal characters, `.`, `\d`, `\w`, `\s`,
 * classes such as `[a-f0-9]`, and the quantifiers `?`, `*`, `+`, `{n}`, `{n,}` and `{n,m}`; the length
 * (when above 0) bounds the open ones.
 */
class PatternSource(pattern: String, seed: Int, private val length: Int) {

    private val random = if (seed > 0) Random(seed.toLong()) else Random()
    private val parts = mutableListOf<Triple<List<Char>, Int, Int>>()
    private val open = if (length > 0) length else 8

    init {
        var i = 0
        while (i < pattern.length) {
            var c = pattern[i++]
            val chars: List<Char> = when {
                c == '[' -> {
                    val set = mutableListOf<Char>()
                    while (i < pattern.length && pattern[i] != ']') {
                        c = pattern[i++]
                        if (c == '\\' && i < pattern.length) c = pattern[i++]
                        if (i + 1 < pattern.length && pattern[i] == '-' && pattern[i + 1] != ']') {
                            set.addAll(c..pattern[i + 1])
                            i += 2
                        } else set.add(c)
                    }
                    i++
                    set
                }
                c == '\\' && i < pattern.length -> when (val e = pattern[i++]) {
                    'd' -> ('0'..'9').toList()
                    'w' -> ('a'..'z') + ('A'..'Z') + ('0'..'9') + '_'
                    's' -> listOf(' ')
                    else -> listOf(e)
                }
                c == '.' -> ('a'..'z') + ('A'..'Z') + ('0'..'9')
                else -> listOf(c)
            }
            var min = 1
            var max = 1
            if (i < pattern.length) when (pattern[i]) {
                '?' -> { min = 0; max = 1; i++ }
                '*' -> { min = 0; max = open; i++ }
                '+' -> { min = 1; max = open; i++ }
                '{' -> {
                    val end = pattern.indexOf('}', i)
                    val bounds = pattern.substring(i + 1, end).split(',')
                    min = bounds[0].trim().toInt()
                    max = bounds.getOrNull(1)?.trim()?.ifEmpty { null }?.toInt() ?: if (bounds.size > 1) maxOf(min, open) else min
                    i = end + 1
                }
            }
            parts.add(Triple(chars, min, max))
        }
    }

    fun nextValue(): String {
        val sb = StringBuilder()
        for ((chars, min, max) in parts) {
            repeat(min + random.nextInt(max - min + 1)) { sb.append(chars[random.nextInt(chars.size)]) }
        }
        return sb.toString()
    }
}
