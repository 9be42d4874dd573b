/*
 * Drives ShellContext with command lines as a user types them and checks the text each execute
 * call returns. connect defines named connections to the PostgreSQL and MariaDB test servers, then
 * connects to the listed names. Later connect commands choose which connections the following
 * statements go to, and results carry the connection name as a prefix. The tests cover schema
 * commands, queries with spooling and transfer between the two servers, Groovy and script files,
 * and system commands. Those include mail sent to a GreenMail SMTP server started inside the test.
 */
package unnamed

import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetup
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

/**
 * The shell's commands by group, typed as a user types them. The database ones need the servers of
 * .ci/databases.sh (PG_TEST_PORT, MARIADB_TEST_PORT).
 */
class ShellTest {

    /**
     * JUnit creates a new test instance for each test by default, so every test gets its own
     * ShellContext; what it prints to the stream is discarded.
     */
    private val shell = ShellContext(PrintStream(ByteArrayOutputStream()))

    /**
     * Skips the test when the variable is missing; the port is returned as text for splicing into
     * the connection string.
     */
    private fun port(variable: String): String = System.getenv(variable).also { assumeTrue(it != null, "$variable is not set") }

    private fun connect(vararg names: String) {
        if ("pg" in names) shell.execute("connection pg PostgreSQL \"host=127.0.0.1 port=${port("PG_TEST_PORT")} db=shop user=tester password=tester-pw\"")
        if ("maria" in names) {
            // The <host>, <port> and <db> parts of the URL pattern match the host, port and db
            // keys of the connection string below.
            shell.execute("register driver MariaDb org.mariadb.jdbc.Driver jdbc:mariadb://<host>:<port>/<db> port=3306")
            shell.execute("connection maria MariaDb \"host=127.0.0.1 port=${port("MARIADB_TEST_PORT")} db=shop user=tester password=tester-pw\"")
        }
        shell.execute("connect ${names.joinToString(",")}")
    }

    @ParameterizedTest
    @CsvSource("pg, public", "maria, shop")
    fun connectivityAndSchema(name: String, schema: String) {
        connect(name)
        assertTrue(shell.execute("show connections").startsWith("$name\t"))
        assertTrue(shell.execute("show schemas").lines().contains("$name\t$schema"))
        assertTrue(shell.execute("show tables").lines().containsAll(listOf("$name\tcustomers\tTABLE", "$name\tcustomer_orders\tVIEW")))
        val described = shell.execute("describe customers").lines()
        assertEquals("$name: $schema.customers", described[0])
        assertTrue(described.any { it.startsWith("  name\tvarchar(100) NOT NULL") }, described.toString())
        assertTrue(shell.execute("documentation customers").contains("$schema.customers - Who buys"))
        // Before the virtual key exists, orders is listed indented under customers; blank lines
        // are dropped before comparing.
        assertEquals(listOf("customers", "  orders"), shell.execute("show dependencies customers").lines().filter { it.isNotBlank() })
        assertTrue(shell.execute("create virtual foreign key orders (id) references customers (id)").contains("virtual foreign key"))
        assertTrue(shell.execute("show dependencies customers").contains("  orders"))
        assertEquals("Usage: describe <table>\n", shell.execute("describe"))
        assertTrue(shell.execute("nosuch thing").startsWith("Unknown command: nosuch"))
        shell.execute("exit")
        assertTrue(shell.exit)
    }

    @Test
    fun queriesSpoolAndTransfer() {
        connect("pg", "maria")
        // The drop and create run while both connections are active, so the table exists on both
        // servers before rows go into pg alone.
        shell.execute("drop table if exists sync_transfer")
        try {
            shell.execute("create table sync_transfer (id int primary key, label varchar(20))")
            shell.execute("connect pg")
            shell.execute("insert into sync_transfer values (1, 'one'), (2, 'two, three')")
            assertTrue(shell.execute("select label from sync_transfer order by id").lines().containsAll(listOf("one", "two, three", "pg: 2 rows")))
            shell.execute("connect pg,maria")
            // transfer copies pg's two rows into maria's copy of the table, which the spool below
            // then reads.
            assertEquals("Transferred 2 rows of sync_transfer from pg into maria\n", shell.execute("transfer sync_transfer from pg"))
            shell.execute("connect maria")
            val spool = Files.createTempFile("spool", ".csv").toFile()
            shell.execute("spool $spool")
            shell.execute("select * from sync_transfer order by id;")
            shell.execute("spool off")
            // The spooled CSV quotes the value holding a comma: two, three is written as "two,
            // three" in quotes.
            assertEquals("id,label\n1,one\n2,\"two, three\"\n", spool.readText())
            assertTrue(shell.execute("transfer from").startsWith("Usage: transfer"))
        } finally {
            shell.execute("connect pg,maria")
            shell.execute("drop table sync_transfer")
        }
    }

    @Test
    fun groovyAndScriptFiles() {
        connect("pg")
        // A groovy block ends at a line holding only a slash; its result is printed after the
        // connection name.
        assertEquals("pg: 3\n", shell.execute("groovy sql.firstRow('select 1 + 2 as n').n\n/"))
        val dir = Files.createTempDirectory("scripts").toFile()
        File(dir, "count.sql").writeText("select 40 + 2 as answer;\n")
        assertTrue(shell.execute("execute ${dir}/count.sql").lines().contains("42"))
        File(dir, "hello.groovy").writeText("println 'hello ' + args.join(' ')")
        // The registered script becomes a command named greet, and the words after it reach the
        // script as args.
        shell.execute("register script ${dir}/hello.groovy as greet comment Says hello")
        assertEquals("hello you\n", shell.execute("greet you"))
    }

    @Test
    fun systemCommands() {
        val help = shell.execute("help").lines()
        // Help groups commands under five headings in this order, and the first entry under
        // Connectivity is register driver.
        assertEquals(listOf("Connectivity:", "Schema:", "Data:", "Scripting:", "System:"), help.filter { it.endsWith(":") })
        assertTrue(help[1].trim().startsWith("register driver"))
        assertTrue(shell.execute("license server").contains("No floating license loaded"))
        // shell runs an operating system command; a non-zero status comes back as "Exit code 3",
        // otherwise the command's output.
        assertEquals("Exit code 3\n", shell.execute("shell exit 3"))
        assertEquals("hi\n", shell.execute("shell echo hi"))

        // dynamicPort lets GreenMail pick a free port, which the shell then learns through the
        // mail.port variable.
        val mail = GreenMail(ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
        mail.start()
        try {
            shell.execute("vset mail.host=127.0.0.1")
            shell.execute("vset mail.port=${mail.smtp.port}")
            shell.execute("vset mail.from=shell@example.test")
            assertTrue(shell.execute("show variables").contains("mail.from=shell@example.test"))
            val file = Files.createTempFile("rows", ".csv").toFile().apply { writeText("a,b\n") }
            assertEquals("Mail sent to ops@example.test\n", shell.execute("sendmail -r ops@example.test -a $file -s Rows -b \"See the file\""))
            // single fails unless exactly one message arrived, and the attached file's a,b has to
            // show up in its body.
            val message = mail.receivedMessages.single()
            assertEquals("Rows", message.subject)
            assertTrue(GreenMailUtil.getBody(message).contains("a,b"))
            assertTrue(shell.execute("sendmail -s x").startsWith("Usage: sendmail"))
        } finally {
            mail.stop()
        }
    }
}
