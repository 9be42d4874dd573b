package unnamed

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.sql.ResultSet

/** A statement as typed: the command's name words followed by its arguments. */
internal fun Command.statement(arguments: String) = "$name $arguments".trim()

/** Writes rows as text columns, or into the spool file as CSV when one is set. */
internal fun ShellContext.printRows(name: String, rs: ResultSet) {
    val columns = (1..rs.metaData.columnCount).map { rs.metaData.getColumnLabel(it) }
    val rows = ArrayList<List<String>>()
    while (rs.next()) rows.add(columns.indices.map { rs.getObject(it + 1)?.toString() ?: "" })
    val target = spool
    if (target != null) {
        fun csv(v: String) = if (v.any { it == ',' || it == '"' || it == '\n' }) "\"" + v.replace("\"", "\"\"") + "\"" else v
        target.appendText((listOf(columns) + rows).joinToString("") { row -> row.joinToString(",") { csv(it) } + "\n" })
        print("$name: ${rows.size} rows spooled to $target")
        return
    }
    val widths = columns.indices.map { i -> (rows.map { it[i].length } + columns[i].length).max() }
    fun line(row: List<String>) = row.mapIndexed { i, v -> v.padEnd(widths[i]) }.joinToString(" | ").trimEnd()
    print(line(columns))
    print(widths.joinToString("-+-") { "-".repeat(it) })
    rows.forEach { print(line(it)) }
    print("$name: ${rows.size} rows")
}

/** A query on each connected session; its rows are printed or spooled. */
open class QueryCommand : Command() {
    override fun getDelimiter(): CommandDelimiter? = CommandDelimiter.semicolon

    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        for ((name, session) in context.connected()) {
            session.connection.createStatement().use { st ->
                if (st.execute(statement(arguments))) st.resultSet.use { context.printRows(name, it) }
                else context.print("$name: ${st.updateCount} rows affected")
            }
        }
    }
}

/** Data changes: the count of changed rows. */
open class DmlCommand : QueryCommand()

/** Schema changes. */
open class DdlCommand : QueryCommand()

/** Blocks of procedural code, ended by a line with '/'. */
class PlsqlCommand : QueryCommand() {
    override fun getDelimiter(): CommandDelimiter? = CommandDelimiter.slash
}

/** `autocommit on|off` */
class AutocommitCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val on = when (arguments.trim().lowercase()) { "on" -> true; "off" -> false; else -> context.usage() }
        context.connected().forEach { (name, session) -> session.connection.autoCommit = on; context.print("$name: autocommit $arguments") }
    }
}

class CommitCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) =
        context.connected().forEach { (name, session) -> session.commit(); context.print("$name: committed") }
}

class RollbackCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) =
        context.connected().forEach { (name, session) -> session.rollback(); context.print("$name: rolled back") }
}

/** `spool <file> | off`: the rows of the next queries go to the file (the variable spool.file when no file is given). */
class SpoolCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val arg = arguments.trim().ifEmpty { context.variables["spool.file"] ?: context.usage() }
        if (arg.equals("off", true)) {
            context.print("Spool off: ${context.spool}")
            context.spool = null
        } else {
            context.spool = File(arg).absoluteFile.also { it.writeText("") }
            context.print("Spool to ${context.spool}")
        }
    }
}

/**
 * `transfer <table> from <source> [using <query>]`: the rows of the source's table (or query) are inserted
 * into the same table of every other connected session.
 */
class TransferCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val m = Regex("(\\S+)\\s+from\\s+(\\S+)(?:\\s+using\\s+(.+))?", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
            .matchEntire(arguments.trim()) ?: context.usage()
        val (table, source, query) = m.destructured
        if (table.equals("using", true)) context.usage()
        val sources = context.expand(source)
        val targets = context.connected().filter { it.first !in sources }
        require(targets.isNotEmpty()) { "Connect to the target database too" }
        for (from in sources) {
            context.session(from).connection.createStatement().use { st ->
                st.executeQuery(query.ifBlank { "SELECT * FROM $table" }).use { rs ->
                    val count = rs.metaData.columnCount
                    val columns = (1..count).map { rs.metaData.getColumnName(it) }
                    val inserts = targets.map { (_, s) -> s.prepare("INSERT INTO $table (${columns.joinToString(", ")}) VALUES (${columns.joinToString(", ") { "?" }})") }
                    var rows = 0
                    while (rs.next()) {
                        inserts.forEach { ps -> for (i in 1..count) ps.setObject(i, rs.getObject(i)); ps.addBatch() }
                        if (++rows % 1000 == 0) inserts.forEach { it.executeBatch() }
                    }
                    inserts.forEach { it.executeBatch(); it.close() }
                    context.print("Transferred $rows rows of $table from $from into ${targets.joinToString(", ") { it.first }}")
                }
            }
        }
    }
}

/** `upload [-r] <url> <files>`: to an http(s) server by PUT, or into a folder of a file: URL; -r removes the file after. */
class UploadCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val w = shellWords(arguments)
        val remove = w.firstOrNull() == "-r"
        val rest = if (remove) w.drop(1) else w
        if (rest.size < 2) context.usage()
        val url = rest[0].trimEnd('/')
        for (file in rest.drop(1).map { File(it) }) {
            if (url.startsWith("file:")) file.copyTo(File(URI(url)).resolve(file.name), true)
            else {
                val response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI("$url/${file.name}")).PUT(HttpRequest.BodyPublishers.ofFile(file.toPath())).build(),
                    HttpResponse.BodyHandlers.ofString()
                )
                check(response.statusCode() in 200..299) { "Upload of ${file.name} failed: HTTP ${response.statusCode()}" }
            }
            if (remove) file.delete()
            context.print("Uploaded ${file.name} to $url")
        }
    }
}
