/*
 * Builds every shell command once from a fixed table of definitions. Each class is created
 * reflectively, given its name and help text, and the full list is then sorted so that names with
 * more words are tried first. Lookup walks that sorted list and returns the first command whose
 * name pattern matches the input after one trailing ';' or '/' is removed. A second list holds
 * only the definitions flagged enabled, in table order, and is never re-sorted. Loading runs once,
 * in the object's initializer, before either list can be read.
 */
package unnamed

import org.apache.logging.log4j.LogManager

object CommandRegistry {
    /**
     * Logger named after this object's class name, with any "$Companion" text removed from it.
     */
    private val logger = LogWrapper(LogManager.getLogger(CommandRegistry::class.java.name.replace("\$Companion", "")))

    /**
     * All loaded commands in lookup order: by name word count, most words first, then in definition
     * order; re-sorted on each addCommand.
     */
    private val _commands = ArrayList<Command>()
    /**
     * Commands whose definition had enabled = true, in table order, since only _commands is ever
     * sorted; addCommand never adds here.
     */
    private val _visibleCommands = ArrayList<Command>()

    /**
     * Both getters hand out the backing lists themselves, so commands appended later by addCommand
     * show up through commands.
     */
    val commands: List<Command>
        get() = _commands

    val visibleCommands: List<Command>
        get() = _visibleCommands

    /**
     * Only name, class and enabled are required; entries such as "desc" or "exit" leave usage,
     * description, details and group null and order 0.
     */
    private data class CommandDefinition(
        val name: String,
        val commandClass: Class<out Command>,
        val usage: String? = null,
        val description: String? = null,
        val details: String? = null,
        val group: String? = null,
        val order: Int = 0,
        val enabled: Boolean
    )

    /**
     * One class can back several names (ExitCommand serves "exit" and "quit", DdlCommand many SQL
     * verbs), and each name gets its own instance. Entries with enabled = false, such as "select"
     * or "create", are still loaded and found by findCommand; the flag only keeps them out of
     * visibleCommands.
     */
    private val definitions = listOf(
        CommandDefinition("register driver", RegisterDriverCommand::class.java,
            "register driver <rdbms> <className> <url> [<key=defaultValue>...]",
            "Register JDBC Driver. Together with the 'connection' command will create a connection.",
            "This will save a JDBC URL pattern for a specific database and driver.",
            "Connectivity", 1, true),
        CommandDefinition("download driver", DownloadDriverCommand::class.java,
            "download driver <db_name>",
            "Download JDBC driver from repository for a given database.",
            "Valid database names are listed on http://quillbase.example/driver.html.",
            "Connectivity", 2, true),
        CommandDefinition("connection", ConnectionCommand::class.java,
            "connection <alias> <rdbms> \"<key=value>...\"",
            "Create a database connection.",
            "Will use the JDBC URL pattern defined using 'register driver' command and the parameters specified by this command.",
            "Connectivity", 3, true),
        CommandDefinition("connection group", ConnectionGroupCommand::class.java,
            "connection group <alias> <con1>,<con2>...",
            "Create a group of connections.",
            "Connecting to a group will connect to all group connections simultaneously.",
            "Connectivity", 4, true),
        CommandDefinition("connect", ConnectCommand::class.java,
            "connect [-q] <con1>,<group1>,... [exclude <con3>,...]",
            "Connect to the defined connection or connection group.",
            "Quite [-q] will connect without testing the connectivity. Sample: connect prod,dev exclude db1",
            "Connectivity", 5, true),
        CommandDefinition("show connections", ShowConnectionsCommand::class.java,
            "show connections",
            "Shows currently connected databases.",
            null, "Connectivity", 6, true),
        CommandDefinition("desc", BaseOption::class.java,
            enabled = true),
        CommandDefinition("describe", BaseOption::class.java,
            "describe <table>","Describe a table", null, "Schema", 1, true),
        CommandDefinition("use schema", UseSchemaCommand::class.java,
            "use <schemaName>","Set the current database", null, "Schema", 2, true),
        CommandDefinition("show schemas", ShowSchemasCommand::class.java,
            "show schemes",
            "Shows the schemas in the database.", null, "Schema", 3, true),
        CommandDefinition("show tables", ShowTablesCommand::class.java,
            "show tables",
            "Shows the schema tables.", null, "Schema", 4, true),
        CommandDefinition("show dependencies", ShowDependenciesCommand::class.java,
            "show dependencies <table>",
            "Shows the table hierarchy by foreign keys starting from the given table.",
            "The hierarchy starts from the given table and does cascade by foreign keys.",
            "Schema", 5, true),
        CommandDefinition("learn schema", LearnSchemaCommand::class.java,
            "learn schema <sch1,sch2...> [including details]",
            "Reverse engineer schema structure.",
            "Used for text auto-completion and schema compare. See variable import.except.",
            "Schema", 6, true),
        CommandDefinition("documentation", EnabledOption::class.java,
            "documentation <table_name>","Documentation a given table.", null, "Schema", 8, true),
        CommandDefinition("create virtual foreign key", CreateVirtualForeignKeyCommand::class.java,
            "create virtual foreign key [schema.]<table> (<col1,col2...>) references [schema.]<table> (<col1,col2...>)",
            "Create virtual foreign keys.",
            "Virtual foreign keys can be used for split backup.",
            "Schema", 9, true),
        CommandDefinition("spool", SpoolCommand::class.java,
            "spool < file> | off",
            "Next queries result will be flushed to file.",
            "If parameter spool.file is set, the spool requires no parameters.",
            "Data", 1, true),
        CommandDefinition("transfer", TransferCommand::class.java,
            "transfer <table> from <sourceConnectionOrGroup> [using <query>] | transfer using metatable <metatable> from <sourceConnectionOrGroup>",
            "Transfer data between databases.", "Can specify as source a table or a query.",
            "Data", 2, true),
        CommandDefinition("upload", UploadCommand::class.java,
            "upload [-r] <url> <files>",
            "Uploads file to remote ftp or http server.",
            "Supports all protocols used by commons-vfs (  ftp, sftp, hdfs, http, zip, bz2...). [-r] will remove the file after upload.",
            "Data", 3, true),
        CommandDefinition("execute", ExecuteCommand::class.java,
            "execute < file>",
            "Execute .sql or .groovy script files.",
            "If the file name ends with .global.groovy, the file will run once for all connections, and will receive a variable 'sqls'.",
            "Scripting", 1, true),
        CommandDefinition("groovy", GroovyCommand::class.java,
            "groovy <scriptText>",
            "Executes a Groovy script.",
            "The script should end with an '/'. Script will receive 'sql' and 'connection' variables.",
            "Scripting", 2, true),
        CommandDefinition("register script", RegisterScriptCommand::class.java,
            "register script < file> as <alias> [comment <comment>]",
            "Created a Shell command interpreted by the given script.", "The script can be an .sql or .groovy file.",
            "Scripting", 3, true),
        CommandDefinition("exit", ExitCommand::class.java,
            enabled = true),
        CommandDefinition("vset", VsetCommand::class.java,
            "vset <name>=<value>",
            "Set a variable.", "If a system variable with this name already exists, the system variable will be set.",
            "System", 1, true),
        CommandDefinition("vshow", VshowCommand::class.java,
            "vshow",
            "Show all environment variables.", null, "System", 2, true),
        CommandDefinition("show variables", ShowVariablesCommand::class.java,
            "show variables",
            "Shows Shell variables.", null, "System", 3, true),
        CommandDefinition("sendmail", SendMailCommand::class.java,
            "sendmail -r <email> -a < file> -s <subject> -b <body>",
            "Send an email with attachment.",
            "Can be used to deliver .csv result files. Requires server mail.host, mail.from already configured using 'vset' command",
            "System", 4, true),
        CommandDefinition("shell", ShellCommand::class.java,
            "shell [command]",
            "Execute operating system command.", null, "System", 5, true),
        CommandDefinition("ssh tunnel", SshTunnelCommand::class.java,
            "ssh tunnel","Setup a SSH Tunnel", null, "System", 6, true),
        CommandDefinition("echo", EchoCommand::class.java,
            "echo <on|off>","Turns echo on|off", null, "System", 7, true),
        CommandDefinition("newsletter send", NewsletterSendCommand::class.java,
            "newsletter send",
            "Send a newsletter campaign.",
            "Will use an 'newsletter' table to read the contacts email.",
            "System", 8, true),
        CommandDefinition("newsletter read", NewsletterReadCommand::class.java,
            "newsletter read",
            "Read newsletter bounces from email server.",
            "Will connect to the email server and read the bounced users.",
            "System", 9, true),
        CommandDefinition("version info", VersionInfoCommand::class.java,
            "version info",
            "Print the Shell version and Java information", null, "System", 10, true),
        CommandDefinition("history", HistoryCommand::class.java,
            "history","Print the Shell command history", null, "System", 11, true),
        CommandDefinition("sleep", SleepCommand::class.java,
            "sleep", "Going to sleep forever", null, "System", 12, true),
        CommandDefinition("help", HelpCommand::class.java,
            "help", "Print the current help", null, "System", 13, true),
        CommandDefinition("quit", ExitCommand::class.java,
            "quit","Quit the application", null, "System", 14, true),
        //SQL Commands
        CommandDefinition("alter", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("analyze", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("associate", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("audit", DdlCommand::class.java,
            enabled = false),

        CommandDefinition("autocommit", AutocommitCommand::class.java,
            "autocommit on|off","Set autocommit on or off in JDBC driver",
            enabled = false),

        CommandDefinition("call", QueryCommand::class.java,
            enabled = false),

        CommandDefinition("comment", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("commit", CommitCommand::class.java,
            enabled = false),
        CommandDefinition("copy", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("create", DdlCommand::class.java,
            enabled = false),

        CommandDefinition("deallocate", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("delete", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("disassociate", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("drop", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("exec", QueryCommand::class.java,
            enabled = false),
        CommandDefinition("explain", QueryCommand::class.java,
            enabled = false),

        CommandDefinition("grant", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("insert", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("lock", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("merge", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("noaudit", DdlCommand::class.java,
            enabled = false),

        CommandDefinition("prepare", DmlCommand::class.java,
            enabled = false),

        CommandDefinition("create or replace function", PlsqlCommand::class.java,
            enabled = false),
        CommandDefinition("create function", PlsqlCommand::class.java,
            enabled = false),
        CommandDefinition("create or replace procedure", PlsqlCommand::class.java,
            enabled = false),
        CommandDefinition("create or replace trigger", PlsqlCommand::class.java,
            enabled = false),
        CommandDefinition("declare", PlsqlCommand::class.java,
            enabled = false),

        CommandDefinition("rename", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("revoke", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("rollback", RollbackCommand::class.java,
            enabled = false),

        CommandDefinition("select", QueryCommand::class.java,
            enabled = false),
        CommandDefinition("set", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("show", QueryCommand::class.java,
            enabled = false),

        CommandDefinition("truncate", DdlCommand::class.java,
            enabled = false),
        CommandDefinition("update", DmlCommand::class.java,
            enabled = false),
        CommandDefinition("use", DmlCommand::class.java,
            enabled = false),

        CommandDefinition("license server", LicenseServerCommand::class.java,
            "license server", "Starts the Floating License Server", "Required by customers using Floating Licenses", "System", 2, false),
        CommandDefinition("register", RegisterLicenseCommand::class.java,
            "register", "Register License Key From File", "Loading a license key from file will enable Quillbase PRO.", "System", 2, false)
    )

    /**
     * The JVM runs this once, on first access to CommandRegistry, so both lists are filled before
     * any caller can see them.
     */
    init {
        loadCommands()
    }

    /**
     * Table order matters only among names with the same word count, because the final sort keeps
     * such names in the order they were added.
     */
    private fun loadCommands() {
        definitions.forEach { definition ->
            try {
                // Needs a no-argument constructor; an abstract class, a missing constructor or a
                // constructor that throws raises an exception caught below, and that definition is
                // skipped.
                val command = definition.commandClass.getDeclaredConstructor().newInstance()
                with(command) {
                    // Setting name also compiles the pattern; until it is set, matches and
                    // extractArguments would fail on the uninitialized lateinit pattern.
                    name = definition.name
                    usage = definition.usage
                    description = definition.description
                    details = definition.details
                    group = definition.group
                    order = definition.order
                }
                // Appended whatever the enabled flag is, so every command that was built is
                // reachable through findCommand.
                _commands += command
                // The definition's flag decides only list membership; the command's own enabled
                // property is not set here.
                if (definition.enabled) {
                    _visibleCommands += command
                }
            } catch (e: Exception) {
                // The exception and the text from describeLoadError go to logger.d; loading
                // continues with the next definition.
                logger.d(e) { describeLoadError(definition) }
            }
        }
        // Stable sort by name word count, descending. "create or replace function" (4 words)
        // therefore lands ahead of "create function" (2) and "create" (1), so "create or replace
        // function f ..." reaches PlsqlCommand and not DdlCommand.
        _commands.sort()
    }

    /**
     * String interpolation uses the data class's generated toString, which lists every field, e.g.
     * CommandDefinition(name=exit, commandClass=..., enabled=true).
     */
    private fun describeLoadError(definition: CommandDefinition) = "Error loading command $definition"

    /**
     * Appends, then stable-sorts the whole list by compareTo with most name words first; names
     * with equal word counts keep their relative order, so findCommand tries "register driver"
     * before "register". The added command is not put into visibleCommands.
     */
    fun addCommand(command: Command) {
        // A new command sorts after existing ones with the same word count. If its name equals an
        // existing name, the existing command still wins in findCommand.
        _commands += command
        _commands.sort()
    }

    /**
     * Lets Java callers invoke findCommand as a static method on CommandRegistry rather than
     * through its INSTANCE.
     */
    @JvmStatic
    fun findCommand(input: String): Command? {
        // The first match wins, so order is the precedence rule. Input "Show Tables;" loses its
        // ';' and matches "show tables" before the one-word "show" entry is tried. "connection x"
        // skips "connect", whose pattern needs end of input or whitespace right after the name.
        for (command in _commands) {
            // The !! throws NullPointerException if a command's getDelimiter returns null.
            // Matching covers the whole input, so leading spaces before the name prevent a match.
            // For "groovy println 1\n/" the '/' is dropped, and DOTALL lets the multi-line
            // remainder match.
            if (command.matches(command.getDelimiter()!!.stripTerminator(input))) {
                return command
            }
        }

        // Reached when no pattern matches, for example with a first word that is no command name;
        // callers get null, not an exception.
        return null
    }
}
