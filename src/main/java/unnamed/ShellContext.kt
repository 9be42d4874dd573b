package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import java.io.File
import java.io.PrintStream

/**
 * The state of one shell session: the registered driver patterns and connections, the open sessions, the
 * current schema, the variables, the spool file and the history. Commands print through [print].
 */
class ShellContext(val out: PrintStream = System.out) {

    /** A JDBC URL pattern of `register driver`: `<name>` parts are filled from the connection's parameters. */
    class DriverPattern(val className: String, val url: String, val defaults: Map<String, String>)

    val drivers = LinkedHashMap<String, DriverPattern>()
    val connectors = LinkedHashMap<String, Connector>()
    val groups = LinkedHashMap<String, List<String>>()
    /** The connected sessions by connection name, in connect order; null until first used after `connect -q`. */
    val sessions = LinkedHashMap<String, QueryExecutor?>()
    /** What `learn schema` read of each connection. */
    val projects = HashMap<String, Project>()
    val variables = LinkedHashMap<String, String>()
    val history = ArrayList<String>()
    var schema: String? = null
    var spool: File? = null
    var echo = false
    var exit = false

    private var output = StringBuilder()

    fun print(text: String) {
        out.println(text)
        output.append(text).append('\n')
    }

    /** The session of a connection, opened on first use. */
    fun session(name: String): QueryExecutor =
        sessions[name] ?: connector(name).startEnvoy("Shell").also { sessions[name] = it }

    fun connector(name: String): Connector = connectors[name] ?: throw IllegalArgumentException("No connection '$name'. Define it with 'connection'.")

    /** The connected sessions, each with its connection name; an error when none is connected. */
    fun connected(): List<Pair<String, QueryExecutor>> {
        require(sessions.isNotEmpty()) { "Not connected. Use 'connect' first." }
        return sessions.keys.toList().map { it to session(it) }
    }

    /** Connection names of a list of connections and groups, `a,grp` → the group's members expanded. */
    fun expand(names: String): List<String> =
        names.split(',').map { it.trim() }.filter { it.isNotEmpty() }.flatMap { groups[it] ?: listOf(it) }.distinct()

    /** The usage of the running command is shown instead of its output. */
    class UsageError : RuntimeException()

    fun usage(): Nothing = throw UsageError()

    /** Runs one line as the registry's command for it; returns what the command printed. */
    fun execute(line: String, previousOutput: String = ""): String {
        val input = line.trim()
        output = StringBuilder()
        if (input.isEmpty()) return ""
        history.add(input)
        if (echo) print(input)
        val command = CommandRegistry.findCommand(input)
        try {
            if (command == null) print("Unknown command: ${input.substringBefore(' ')}. Type 'help' for the list of commands.")
            else command.execute(this, command.extractArguments(command.getDelimiter()!!.stripTerminator(input)), previousOutput)
        } catch (e: UsageError) {
            print("Usage: ${command!!.usage ?: command.name}")
        } catch (e: Exception) {
            print("Error: ${generateSequence(e as Throwable) { it.cause }.mapNotNull { it.message }.firstOrNull() ?: e}")
        }
        return output.toString()
    }
}
