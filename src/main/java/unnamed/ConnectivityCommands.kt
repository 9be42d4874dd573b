package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Connector

/** Words of a command line; a part in double quotes is one word. */
internal fun shellWords(text: String): List<String> =
    Regex("\"([^\"]*)\"|(\\S+)").findAll(text).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.toList()

/** `key=value` words as a map. */
internal fun keyValues(words: List<String>): Map<String, String> =
    words.filter { '=' in it }.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

/** `register driver <rdbms> <className> <url> [<key=defaultValue>...]`: a JDBC URL pattern with `<key>` parts. */
class RegisterDriverCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val w = shellWords(arguments)
        if (w.size < 3) context.usage()
        context.drivers[w[0].lowercase()] = ShellContext.DriverPattern(w[1], w[2], keyValues(w.drop(3)))
        context.print("Driver registered for ${w[0]}.")
    }
}

/** `download driver <db_name>`: the DBMS's driver from the download server into the drivers folder. */
class DownloadDriverCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val w = shellWords(arguments)
        if (w.size != 1) context.usage()
        val file = object : DownloadTask(Dbms.get(w[0]).dbId) {
            public override fun call() = super.call()
        }.call()
        context.print("Driver downloaded: $file")
    }
}

/**
 * `connection <alias> <rdbms> "<key=value>..."`: the URL from the registered pattern of the DBMS, or from
 * the program's own driver definition (host, port, db); user and password from the parameters.
 */
class ConnectionCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val w = shellWords(arguments)
        if (w.size < 2) context.usage()
        val pattern = context.drivers[w[1].lowercase()]
        val values = (pattern?.defaults ?: emptyMap()) + keyValues(w.drop(2).flatMap { shellWords(it) })
        val connector = Connector(w[0], Dbms.get(w[1]).dbId)
        if (pattern != null) {
            connector.driverJarClassName = pattern.className
            connector.customUrl = Regex("<(\\w+)>").replace(pattern.url) { m ->
                values[m.groupValues[1]] ?: throw IllegalArgumentException("Missing parameter ${m.groupValues[1]}")
            }
        } else {
            connector.host = values["host"]
            connector.port = values["port"]?.toInt() ?: 0
            connector.setInstance(values["db"] ?: values["database"])
        }
        connector.userName = values["user"]
        connector.password = values["password"]
        context.connectors[w[0]] = connector
        context.print("Connection ${w[0]} created: ${connector.url}")
    }
}

/** `connection group <alias> <con1>,<con2>...` */
class ConnectionGroupCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val w = shellWords(arguments)
        if (w.size != 2) context.usage()
        context.groups[w[0]] = context.expand(w[1]).onEach { context.connector(it) }
        context.print("Group ${w[0]}: ${context.groups[w[0]]!!.joinToString(", ")}")
    }
}

/** `connect [-q] <con1>,<group1>,... [exclude <con3>,...]`: these become the connected sessions. */
class ConnectCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val quiet = arguments.startsWith("-q")
        val parts = arguments.removePrefix("-q").trim().split(Regex("\\s+exclude\\s+", RegexOption.IGNORE_CASE))
        if (parts[0].isBlank()) context.usage()
        val names = context.expand(parts[0]) - context.expand(parts.getOrElse(1) { "" }).toSet()
        names.forEach { context.connector(it) }
        context.sessions.values.forEach { it?.close() }
        context.sessions.clear()
        for (name in names) {
            context.sessions[name] = null
            if (!quiet) {
                val md = context.session(name).metaData
                context.print("Connected to $name: ${md.databaseProductName} ${md.databaseProductVersion}")
            }
        }
    }
}

class ShowConnectionsCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (context.sessions.isEmpty()) context.print("No connection.")
        context.sessions.forEach { (name, session) ->
            val connector = context.connector(name)
            context.print("$name\t${connector.dbId}\t${connector.url}\t${if (session == null) "not tested" else "connected"}")
        }
    }
}
