/*
 * Each command's name, when set, is compiled into a case-insensitive pattern: the name's words
 * joined by any run of whitespace, then end of input or a whitespace, then everything else as
 * arguments.
 */
package unnamed

import java.util.regex.Pattern

/**
 * Ordering compares name word counts only, more words first, so distinct commands with the same count
 * compare equal.
 */
abstract class Command : Comparable<Command> {
    private lateinit var _name: String

    var name: String
        get() = _name
        set(value) {
            _name = value

            val patternStr = buildString {
                tokens(value).forEach { token ->
                    if (isNotEmpty()) {
                        append("\\s+")
                    }
                    append(token)
                }
            }

            // For name "show tables" this gives show\s+tables($|\s)(.*), so "SHOW  tables x"
            // matches with group 2 "x" while "show tablesx" does not; DOTALL lets the arguments
            // span lines.
            pattern = Pattern.compile("$patternStr($|\\s)(.*)", Pattern.DOTALL or Pattern.CASE_INSENSITIVE)
        }

    private lateinit var pattern: Pattern

    var usage: String? = null
    var description: String? = null
    var details: String? = null
    var group: String? = null
    var order = 0
    var enabled = false

    abstract fun execute(context: ShellContext, arguments: String, previousOutput: String)

    open fun getDelimiter(): CommandDelimiter? = CommandDelimiter.none
    fun matches(input: String) = pattern.matcher(input).matches()

    /**
     * Returns group 2 trimmed, or "" when the whole input does not match.
     */
    fun extractArguments(input: String): String = pattern.matcher(input)
        .takeIf { it.matches() }
        ?.group(2)
        ?.trim()
        ?: ""

    open fun compareNameTokens(other: Command) = tokens(other.name).size.compareTo(tokens(name).size)

    fun disable() {
        enabled = false
    }

    open fun enable() {
        BaseScript.reset()
        enabled = true
    }

    override operator fun compareTo(other: Command) = compareNameTokens(other)

    override fun toString() = name
}

/**
 * Splits on single spaces and drops trailing empty pieces; blank text yields an empty list.
 */
private fun tokens(text: String): List<String> =
    text.split(SPACE_RE_PATTERN.toRegex()).let { tokens ->
        val lastNonEmpty = tokens.indexOfLast(String::isNotEmpty)
        if (lastNonEmpty < 0) emptyList() else tokens.subList(0, lastNonEmpty + 1)
    }

private const val SPACE_RE_PATTERN = " "
