package unnamed

import kotlin.system.exitProcess

/**
 * The command line shell: one command a line from standard input, each command's output printed. A
 * command ended by '/' (groovy, procedural blocks) goes on until a line with '/' alone. Ends on
 * `exit`, `quit` or the end of the input.
 */
object Shell {
    @JvmStatic
    fun main(args: Array<String>) {
        val context = ShellContext()
        val reader = System.`in`.bufferedReader()
        var previous = ""
        while (!context.exit) {
            var line = reader.readLine() ?: break
            val delimiter = CommandRegistry.findCommand(line.trim())?.getDelimiter()
            if (delimiter == CommandDelimiter.slash) {
                while (delimiter.needsContinuation(line)) line += "\n" + (reader.readLine() ?: break)
            }
            previous = context.execute(line, previous)
        }
        exitProcess(0)
    }
}
