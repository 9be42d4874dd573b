/*
 * Implements shell commands that run scripts, set variables, call the operating system, send and
 * read mail, open SSH tunnels and handle licences. The script commands share runGroovy, which
 * evaluates a script once per connected session or once for all of them together. The mail
 * commands share mailSession and sendMail, which read host, sender and credentials from the shell
 * variables that vset sets. When their arguments do not fit, many commands end through
 * context.usage(), which never returns.
 */
package unnamed

import groovy.lang.Binding
import groovy.sql.Sql
import jakarta.activation.FileDataSource
import jakarta.activation.DataHandler
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.Transport
import jakarta.mail.internet.InternetAddress
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.Properties
import org.zeroturnaround.exec.ProcessExecutor

/** Runs a Groovy script in the program's engine once for each connected session, with `sql` and `connection` bound. */
internal fun ShellContext.runGroovy(script: String, extra: Map<String, Any?> = emptyMap(), global: Boolean = false) {
    // A fresh buffer is bound as out, so script output is collected and then printed through the
    // shell line by line after the script ends, with empty lines dropped.
    fun run(binding: Binding, label: String) {
        val out = ByteArrayOutputStream()
        binding.setVariable("out", PrintStream(out, true, Charsets.UTF_8))
        binding.setVariable("shell", this)
        // Extra bindings are set last, so an extra key named out or shell replaces the one set
        // above.
        extra.forEach { (k, v) -> binding.setVariable(k, v) }
        val result = EngineProvider.getEngine().eval(binding, script)
        out.toString(Charsets.UTF_8).lines().filter { it.isNotEmpty() }.forEach { print(it) }
        // A non-null result is printed after the output, prefixed by the session name, as in
        // "prod: 42". In global mode the prefix is empty.
        if (result != null) print("$label$result")
    }
    // Global mode evaluates the script once, with sqls holding one Sql per connected session, and
    // binds neither sql nor connection.
    if (global) return run(Binding().apply { setVariable("sqls", connected().map { Sql(it.second.connection) }) }, "")
    // Otherwise the script runs separately for each session, so its side effects repeat per
    // session. With no connected session, nothing runs.
    for ((name, session) in connected()) {
        run(Binding().apply { setVariable("sql", Sql(session.connection)); setVariable("connection", session.connection) }, "$name: ")
    }
}

/** `execute <file>`: an .sql file statement by statement through the shell, or a .groovy script. */
open class ExecuteCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (arguments.isBlank()) context.usage()
        // A blank argument ends at usage() before any file is opened. The trimmed argument is the
        // path.
        run(context, File(arguments.trim()), emptyList())
    }

    fun run(context: ShellContext, file: File, args: List<String>) {
        // A missing path or a directory fails with IllegalArgumentException naming the file.
        require(file.isFile) { "No file $file" }
        when {
            // A name ending in .global.groovy also ends in .groovy, so it takes this branch and
            // only switches runGroovy to global mode. The script sees the given arguments as args.
            file.name.endsWith(".groovy") -> context.runGroovy(file.readText(), mapOf("args" to args), file.name.endsWith(".global.groovy"))
            else -> LineSplitter.split(file.readText()).forEach { context.execute(it) }
        }
    }
}

/** A command that `register script` made of a script file. */
class RegisteredScriptCommand(private val file: File) : ExecuteCommand() {
    /**
     * The argument text is split by shellWords and handed to the registered file as its args.
     */
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) = run(context, file, shellWords(arguments))
}

/** `groovy <scriptText>`, ended by a line with '/'. */
class GroovyCommand : Command() {
    override fun getDelimiter(): CommandDelimiter? = CommandDelimiter.slash

    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (arguments.isBlank()) context.usage()
        // Runs with no extra bindings and not in global mode, so the script executes once per
        // connected session.
        context.runGroovy(arguments)
    }
}

/** `register script <file> as <alias> [comment <comment>]` */
class RegisterScriptCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // The lazy groups with matchEntire make the first " as " end the path and a later "
        // comment " start the comment. For example, "load.sql as nightly comment daily load" gives
        // file load.sql, alias nightly and comment "daily load". Without a comment part, the
        // description is empty.
        val m = Regex("(.+?)\\s+as\\s+(.+?)(?:\\s+comment\\s+(.*))?", RegexOption.IGNORE_CASE).matchEntire(arguments.trim()) ?: context.usage()
        val (file, alias, comment) = m.destructured
        // The alias serves as both name and usage text of the new command.
        CommandRegistry.addCommand(RegisteredScriptCommand(File(file)).apply { name = alias; usage = alias; description = comment })
        context.print("Command '$alias' runs $file")
    }
}

class ExitCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // Every open session is closed, skipping null entries, before the shell is flagged to
        // stop.
        context.sessions.values.forEach { it?.close() }
        context.exit = true
    }
}

/** `vset <name>=<value>`: a system property when one of that name exists, else a shell variable. */
class VsetCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if ('=' !in arguments) context.usage()
        // The limit of 2 keeps any further '=' in the value, so "url=a=b" sets url to "a=b".
        val (name, value) = arguments.split('=', limit = 2).map { it.trim() }
        // Only an already defined system property is updated. Any other name becomes a shell
        // variable, which is where the mail, ssh and licence commands look it up.
        if (System.getProperty(name) != null) System.setProperty(name, value) else context.variables[name] = value
        context.print("$name=$value")
    }
}

class VshowCommand : Command() {
    /**
     * Lists the process environment sorted by name, not the shell variables.
     */
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) =
        System.getenv().toSortedMap().forEach { (k, v) -> context.print("$k=$v") }
}

class ShowVariablesCommand : Command() {
    /**
     * Prints the shell variables in the map's own iteration order.
     */
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) =
        context.variables.forEach { (k, v) -> context.print("$k=$v") }
}

/** The mail session of the variables mail.host, mail.port (25), mail.user, mail.password. */
internal fun ShellContext.mailSession(protocol: String): Session = Session.getInstance(Properties().apply {
    // Keys are per protocol, such as mail.smtp.host or mail.imap.host. An unset mail.host fails
    // before any connection is made.
    put("mail.$protocol.host", variables["mail.host"] ?: throw IllegalStateException("Set mail.host with vset"))
    // Without mail.port, SMTP uses 25 and any other protocol uses 143.
    put("mail.$protocol.port", variables["mail.port"] ?: if (protocol == "smtp") "25" else "143")
})

internal fun ShellContext.sendMail(to: String, subject: String, body: String, attachments: List<File>) {
    val session = mailSession("smtp")
    val message = MimeMessage(session)
    // mail.from is required. The recipients may be a comma-separated list, which
    // InternetAddress.parse splits.
    message.setFrom(InternetAddress(variables["mail.from"] ?: throw IllegalStateException("Set mail.from with vset")))
    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to))
    message.subject = subject
    // The body is the first part, and each attachment follows as its own part carrying the file's
    // name.
    message.setContent(MimeMultipart().apply {
        addBodyPart(MimeBodyPart().apply { setText(body) })
        attachments.forEach { f -> addBodyPart(MimeBodyPart().apply { dataHandler = DataHandler(FileDataSource(f)); fileName = f.name }) }
    })
    val user = variables["mail.user"]
    // Authenticates only when mail.user is set, passing mail.password as it stands, even when that
    // is unset.
    if (user != null) Transport.send(message, user, variables["mail.password"]) else Transport.send(message)
}

/** `sendmail -r <email> -a <file> -s <subject> -b <body>` */
class SendMailCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // Words are taken in pairs, option then value, and grouped so that repeated options
        // accumulate; a trailing lone word is dropped. For example, "-r a@x -r b@y -s Hi" gives
        // recipients a@x and b@y and subject Hi.
        val options = shellWords(arguments).chunked(2).filter { it.size == 2 }.groupBy({ it[0] }, { it[1] })
        val to = options["-r"]?.joinToString(",") ?: context.usage()
        // Without -b, the body is the previous command's output, so a result can be piped into a
        // mail. Only the first -s and -b count, while every -a becomes an attachment.
        context.sendMail(to, options["-s"]?.first() ?: "", options["-b"]?.first() ?: previousOutput, options["-a"].orEmpty().map { File(it) })
        context.print("Mail sent to $to")
    }
}

/** `shell <command>`: an operating system command; its output, and its exit code when it failed. */
class ShellCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (arguments.isBlank()) context.usage()
        // Runs through sh -c with stderr merged into stdout, so both streams appear in the printed
        // output.
        val result = ProcessExecutor("sh", "-c", arguments).redirectErrorStream(true).readOutput(true).execute()
        // Trailing empty lines are dropped so the printed output does not end in blanks.
        result.outputUTF8().lines().dropLastWhile { it.isEmpty() }.forEach { context.print(it) }
        if (result.exitValue != 0) context.print("Exit code ${result.exitValue}")
    }
}

/** `ssh tunnel`: a local port forwarded through SSH, from the variables ssh.host, ssh.user, ssh.password, ssh.localPort, ssh.remoteHost, ssh.remotePort. */
class SshTunnelCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        val v = context.variables
        fun need(key: String) = v[key] ?: throw IllegalStateException("Set $key with vset")
        // ssh.port is optional and defaults to 22. A non-numeric value fails in toInt, as do the
        // other port variables.
        val session = com.jcraft.jsch.JSch().getSession(need("ssh.user"), need("ssh.host"), v["ssh.port"]?.toInt() ?: 22)
        session.setPassword(need("ssh.password"))
        session.setConfig("StrictHostKeyChecking", "no")
        // Waits at most 15 seconds for the connection.
        session.connect(15_000)
        // The port returned by the forwarding call is the one printed as the local end.
        val port = session.setPortForwardingL(need("ssh.localPort").toInt(), need("ssh.remoteHost"), need("ssh.remotePort").toInt())
        context.print("Tunnel localhost:$port -> ${v["ssh.remoteHost"]}:${v["ssh.remotePort"]} through ${v["ssh.host"]}")
    }
}

/** `echo on|off`: whether each command line is printed before its output. */
class EchoCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // Any argument other than on or off, in any letter case, ends at usage().
        context.echo = when (arguments.trim().lowercase()) { "on" -> true; "off" -> false; else -> context.usage() }
    }
}

/** Mails newsletter.subject / newsletter.body to each email of the first session's table 'newsletter'. */
class NewsletterSendCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // Only the first connected session is used. With none, first() throws
        // NoSuchElementException.
        val (name, session) = context.connected().first()
        // All addresses are read and the statement is closed before any mail goes out.
        val emails = session.connection.createStatement().use { st ->
            st.executeQuery("SELECT email FROM newsletter").use { rs -> generateSequence { if (rs.next()) rs.getString(1) else null }.toList() }
        }
        // One message is sent per address, so each recipient appears alone in To. Unset subject or
        // body variables become empty.
        emails.forEach { context.sendMail(it, context.variables["newsletter.subject"] ?: "", context.variables["newsletter.body"] ?: "", emptyList()) }
        context.print("$name: newsletter sent to ${emails.size} contacts")
    }
}

/** Reads the inbox (IMAP, mail.host) and lists the addresses of the bounce messages. */
class NewsletterReadCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // use closes the store when the block ends, including on failure. mail.user and
        // mail.password are passed as they are set, even when null.
        context.mailSession("imap").getStore("imap").use { store ->
            store.connect(context.variables["mail.user"], context.variables["mail.password"])
            val inbox = store.getFolder("INBOX").apply { open(Folder.READ_ONLY) }
            // A message counts as a bounce only when its subject contains undeliver, failure or
            // returned, ignoring case; messages with no subject are skipped. Addresses are then
            // taken from the text of each bounce's content and de-duplicated across all messages.
            val bounced = inbox.messages.filter { m -> m.subject?.contains(Regex("undeliver|failure|returned", RegexOption.IGNORE_CASE)) == true }
                .flatMap { m -> Regex("[\\w.+-]+@[\\w.-]+").findAll(m.content.toString()).map { it.value }.toList() }.distinct()
            bounced.forEach { context.print(it) }
            context.print("${bounced.size} bounced addresses")
            // Closes without expunging, matching the read-only open.
            inbox.close(false)
        }
    }
}

class VersionInfoCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        context.print("Shell build ${GitBuildInfoLoader.buildInfo.commitHash}")
        context.print("Java ${System.getProperty("java.version")} ${System.getProperty("java.vendor")} on ${System.getProperty("os.name")}")
    }
}

class HistoryCommand : Command() {
    /**
     * History entries are numbered from 1.
     */
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) =
        context.history.forEachIndexed { i, line -> context.print("${i + 1}  $line") }
}

/** Keeps the shell, and a license server it started, running until the process is stopped. */
class SleepCommand : Command() {
    /**
     * Blocks the command's thread practically forever; only an interrupt ends it, with
     * InterruptedException.
     */
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) = Thread.sleep(Long.MAX_VALUE)
}

/** The visible commands by group, in their order. */
class HelpCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        @Suppress("UNCHECKED_CAST")
        val byGroup = CommandRegistry.visibleCommands.filter { it.group != null }.sortedWith(IndexComparator() as Comparator<Command>).groupBy { it.group!! }
        byGroup.forEach { (group, commands) ->
            context.print("$group:")
            // Prints the usage text, or the name when there is none, padded to 40 columns so the
            // descriptions line up.
            commands.forEach { context.print("  ${(it.usage ?: it.name).padEnd(40)} ${it.description ?: ""}") }
        }
    }
}

/** `license server`: the floating licence server on license.server.port (8471), which needs a floating licence. */
class LicenseServerCommand : Command() {
    /**
     * A non-numeric port fails in toInt. Whatever startServer returns is printed.
     */
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) =
        context.print(FloatingLicenseServer().startServer(context.variables["license.server.port"]?.toInt() ?: 8471))
}

/** `register <file>`: the licence key in the file. */
class RegisterLicenseCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (arguments.isBlank()) context.usage()
        // The whole file, trimmed, is the key.
        val key = File(arguments.trim()).readText().trim()
        val license = LicenseServices.parser().resolve(key)
        // Both checks throw IllegalStateException with their message, and the key is registered
        // only after both pass.
        check(LicenseServices.validator().isUsable(license)) { "The license key ${license.id} is not usable" }
        check(!license.needsOnlineActivation()) { "The license key needs online activation: register it in the program" }
        LicenseInfo.getLicenseHolder().licenseRegistered2(key)
        context.print("License registered.")
    }
}
