/*
 * Drives the connection dialog and the DBMS picker through their real windows: a test opens a
 * ConnectorDialog on a small stage, waits until it shows, fills fields found by CSS lookup and
 * reads back the alerts the dialog opens. Tests that need a database or SSH server take its port
 * from an environment variable and are skipped through assumeTrue when it is unset; the rest run
 * without a server. The polling helpers nextAlertText, waitForDialog and openedValues retry every
 * 100 ms up to a bound and fail with error. Alerts are closed as they are read so the next poll
 * finds the next one, and closeWindows closes every stage after each test.
 */
package unnamed

import com.alravia.dbschema.schema.ConnectorManager
import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.Alert
import javafx.scene.layout.Pane
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

/**
 * The connection dialog under Xvfb, against the PostgreSQL server of .ci/databases.sh (PG_TEST_PORT).
 */
class ConnectorDialogTest {

    /** The text of the next alert that opens, which is then closed. */
    private fun nextAlertText(): String {
        // Up to 200 tries 100 ms apart, about 20 seconds; a window counts as an alert only when
        // its DialogPane has no custom content but a non-empty content text, which passes over the
        // connection dialog itself.
        repeat(200) {
            val text = fx {
                Window.getWindows().mapNotNull { (it as? Stage)?.scene?.root as? javafx.scene.control.DialogPane }
                    .firstOrNull { it.content == null && !it.contentText.isNullOrEmpty() }
                    ?.also { (it.scene.window as Stage).close() }?.let { (it.headerText ?: "") + "\n" + it.contentText }
            }
            if (text != null) return text
            Thread.sleep(100)
        }
        // Reached only when no alert appeared in time; error throws IllegalStateException.
        error("no alert")
    }

    @Test
    fun testConnectionShowsSuccessOrTheAdvice() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        startFx()
        // The port given here is 1; the real port is typed into the dialog's port field below.
        val connector = ConnectorManager.createConnector("dialog", "PostgreSQL", null, null, null, "127.0.0.1", 1, "shop", "tester", false)
        val dialog = fx {
            val stage = Stage().apply { scene = Scene(Pane(), 200.0, 100.0); show() }
            // showDialog is deferred with runLater so this block returns before the dialog opens;
            // the test then polls isShowing.
            ConnectorDialog(stage.scene, connector).also { d -> Platform.runLater { d.showDialog() } }
        }
        waitFor("the dialog shows") { dialog.isShowing }
        // The test relies on the field order: host first, port second, and the generated JDBC URL
        // last.
        val fields = fx { textFields(dialog.dialogPane) }
        fx {
            fields[1].text = port
            (dialog.dialogPane.lookup(".password-field") as javafx.scene.control.PasswordField).text = "wrong"
        }
        assertEquals("jdbc:postgresql://127.0.0.1:$port/shop", fx { fields.last().text })
        fx {
            // A KEY_RELEASED event follows the text change; the alert about the character after
            // the host is expected only after it.
            fields[0].text = "127.0.0.1/x"
            fields[0].fireEvent(javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_RELEASED, "x", "x", javafx.scene.input.KeyCode.X, false, false, false, false))
        }
        assertTrue(nextAlertText().contains("Illegal character in the host field"))
        // A valid host is put back so the connection tests below reach the server.
        fx { fields[0].text = "127.0.0.1" }

        fx { dialog.testConnection() }
        val failure = nextAlertText()
        // The failure text doubles as the assertion message, so a different alert shows up in the
        // test report.
        assertTrue(failure.contains("Connection failed") && failure.contains("refused the user or the password"), failure)

        fx { (dialog.dialogPane.lookup(".password-field") as javafx.scene.control.PasswordField).text = "tester-pw" }
        fx { dialog.testConnection() }
        assertTrue(nextAlertText().contains("Test Succeed"))
        // The password typed into the dialog is expected back on the connector once the test
        // succeeds.
        assertEquals("tester-pw", connector.password)
        fx { dialog.close() }
    }

    /** A failed test leaves no window for the next one to find. */
    @org.junit.jupiter.api.AfterEach
    fun closeWindows() {
        // Tests call assumeTrue before startFx, so a skipped test may reach here without it having
        // run.
        startFx()
        // toList copies the windows first, since closing a stage changes the live list returned by
        // getWindows.
        fx { Window.getWindows().filterIsInstance<Stage>().toList().forEach { it.close() } }
    }

    /** The text fields the dialog shows, without the editors of its drop-downs. */
    private fun textFields(pane: javafx.scene.Node) = pane.lookupAll(".text-field").filterIsInstance<javafx.scene.control.TextField>()
        .filter { f -> f.parent !is javafx.scene.control.ComboBoxBase<*> && generateSequence<javafx.scene.Node>(f) { it.parent }.all { it.isVisible } }

    /** The values a drop-down of the dialog lists once it is opened as a user opens it. */
    private fun openedValues(combo: ComboBoxBaseEx): List<Any> {
        // The combo is opened like a user would open it; its items may fill only later, so they
        // are polled up to 100 times, 100 ms apart.
        fx { combo.show() }
        repeat(100) { fx { combo.items.toList() }.let { if (it.isNotEmpty()) return it }; Thread.sleep(100) }
        error("nothing listed")
    }

    @Test
    fun dropDownsListTheServersDatabasesAndTheDriversParameterValues() {
        val pg = System.getenv("PG_TEST_PORT")
        val maria = System.getenv("MARIADB_TEST_PORT")
        assumeTrue(pg != null && maria != null, "PG_TEST_PORT or MARIADB_TEST_PORT is not set")
        startFx()
        for ((dbId, port) in listOf("PostgreSQL" to pg, "MariaDb" to maria)) {
            // The same checks run against both servers, each with its own connector name so the
            // two do not clash.
            val connector = ConnectorManager.createConnector("lists$dbId", dbId, null, null, if (dbId == "PostgreSQL") "SSL mode" else null, "127.0.0.1", port!!.toInt(), null, "tester", false)
                .also { it.password = "tester-pw"; it.setUrlParam(ParamScope.param, "disable") }
            val dialog = fx {
                val stage = Stage().apply { scene = Scene(Pane(), 200.0, 100.0); show() }
                ConnectorDialog(stage.scene, connector).also { d -> Platform.runLater { d.showDialog() } }
            }
            waitFor("the dialog shows") { dialog.isShowing }
            val fields = ConnectorDialog.getFields(dialog)
            // The database drop-down must list the server's databases, including the test
            // database.
            val databases = openedValues(fields.valueField(ParamScope.db))
            assertTrue(databases.contains("shop"), "$databases")
            // Each server has its own system database, which must be listed and recognised as a
            // system database while the test database is not.
            val system = if (dbId == "PostgreSQL") "postgres" else "information_schema"
            assertTrue(databases.contains(system) && ConnectorDialog.isSystemDatabase(dialog, system))
            assertTrue(!ConnectorDialog.isSystemDatabase(dialog, "shop"))
            // the driver's choices for the URL parameter sslmode
            if (dbId == "PostgreSQL") assertTrue(openedValues(fields.valueField(ParamScope.param)).contains("require"))
            // Each dialog is closed before the next server's dialog opens.
            fx { dialog.close() }
        }
    }

    @Test
    fun connectionThroughAnSshTunnelReachesTheDatabase() {
        val pg = System.getenv("PG_TEST_PORT")
        val ssh = System.getenv("SSH_TEST_PORT")
        assumeTrue(pg != null && ssh != null, "PG_TEST_PORT or SSH_TEST_PORT (.ci/sshd.sh) is not set")
        startFx()
        // The database host and port are as seen from the SSH server; SSH is switched on with its
        // own port and user.
        val connector = ConnectorManager.createConnector("tunnel", "PostgreSQL", null, null, null, "127.0.0.1", pg!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw"; it.isSshEnable = true; it.sshHost = "127.0.0.1"; it.sshPort = ssh!!.toInt(); it.sshUser = "sshtester" }
        val dialog = fx {
            val stage = Stage().apply { scene = Scene(Pane(), 200.0, 100.0); show() }
            ConnectorDialog(stage.scene, connector).also { d -> Platform.runLater { d.showDialog() } }
        }
        waitFor("the dialog shows") { dialog.isShowing }
        // The SSH password field is taken as the last password field, after the database's.
        val sshPassword = fx { dialog.dialogPane.lookupAll(".password-field").last() as javafx.scene.control.PasswordField }
        fx { sshPassword.text = "wrong" }
        fx { dialog.testConnection() }
        assertTrue(nextAlertText().contains("The SSH server refused the SSH user or password"))
        fx { sshPassword.text = "ssh-pw" }
        fx { dialog.testConnection() }
        assertTrue(nextAlertText().contains("Test Succeed"))
        fx { dialog.close() }
        // a URL written by hand with the database's host and port goes through the tunnel too
        connector.customUrl = "jdbc:postgresql://127.0.0.1:$pg/shop"
        // With the tunnel on, even a hand-written URL to the database port must be rewritten, so
        // the connection's URL must not carry that port; use closes the connection.
        connector.connect().use { assertTrue(!it.metaData.url.contains(":$pg/"), it.metaData.url) }
    }

    @Test
    fun passwordShowsWhileItsButtonIsHeld() {
        startFx()
        val bar = fx { PasswordBar().apply { password = "s3cret"; Scene(this) } }
        val field = bar.lookup(".password-field") as javafx.scene.control.PasswordField
        val button = bar.lookup(".button")
        // Fires a press or release at the show button and returns the field's text and prompt text
        // right after it.
        fun mouse(type: javafx.event.EventType<javafx.scene.input.MouseEvent>) = fx {
            button.fireEvent(javafx.scene.input.MouseEvent(type, 0.0, 0.0, 0.0, 0.0, javafx.scene.input.MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null))
            field.text to field.promptText
        }
        // While the button is held, the text is emptied and the password shows as the prompt; on
        // release both go back and bar.password is unchanged.
        assertEquals("" to "s3cret", mouse(javafx.scene.input.MouseEvent.MOUSE_PRESSED))
        assertEquals("s3cret" to "Password", mouse(javafx.scene.input.MouseEvent.MOUSE_RELEASED))
        assertEquals("s3cret", bar.password)
    }

    @Test
    fun theOtherDbmsAreInThePicker() {
        startFx()
        Platform.runLater { DbmsPickerDialog(Stage().apply { scene = Scene(Pane()); show() }.scene, null).showDialog() }
        @Suppress("UNCHECKED_CAST")
        val list = waitForDialog { it.lookup(".list-view") != null }.lookup(".list-view") as javafx.scene.control.ListView<String>
        val names = fx { list.items.toList() }
        assertTrue(names.containsAll(listOf("TiDB", "Supabase", "Starburst", "TarantoolDB", "Tibero")), names.toString())
        // get is given "tidb" in lower case and still returns TiDbDbms.
        assertTrue(com.alravia.dbschema.dbms.Dbms.get("tidb") is TiDbDbms && com.alravia.dbschema.dbms.Dbms.get("Supabase") is SupabaseDbms)
        // For Tibero the default case of an unquoted name is upper case.
        assertEquals("NAME", com.alravia.dbschema.dbms.Dbms.get("Tibero").toDefaultCases("name"))
    }

    @Test
    fun aHostGivenAsAnUrlIsRefusedBeforeConnecting() {
        startFx()
        // The host field carries a scheme, so the dialog must refuse it before any connection is
        // tried.
        val connector = ConnectorManager.createConnector("host", "PostgreSQL", null, null, null, "jdbc:postgresql://127.0.0.1", 5432, "shop", "tester", false)
        val dialog = fx {
            val stage = Stage().apply { scene = Scene(Pane(), 200.0, 100.0); show() }
            ConnectorDialog(stage.scene, connector).also { d -> Platform.runLater { d.showDialog() } }
        }
        waitFor("the dialog shows") { dialog.isShowing }
        fx { dialog.testConnection() }
        assertTrue(nextAlertText().contains("must not include a URL scheme"))
        fx { dialog.close() }
    }

    @Test
    fun hostRulesOfEachKind() {
        // A MongoDb host may list several comma-separated host:port entries.
        assertEquals(null, HostValidator.validateHostInput("db1:27017, db2", HostKind.of("MongoDb")))
        assertTrue(HostValidator.validateHostInput("db1:70000", HostKind.of("DocumentDB"))!!.contains("between 1 and 65535"))
        // A port too large for an Int still yields the range message instead of a parse failure.
        assertTrue(HostValidator.validateHostInput("db1:99999999999", HostKind.of("DocumentDB"))!!.contains("between 1 and 65535"))
        assertTrue(HostValidator.validateHostInput("srv\\SQLEXPRESS", HostKind.of("SqlServer"))!!.contains("Instance field"))
        assertTrue(HostValidator.validateHostInput("db1,db2", HostKind.of("PostgreSQL"))!!.contains("not a valid DNS name"))
        // A bracketed IPv6 literal is a valid single host.
        assertEquals(null, HostValidator.validateHostInput("[::1]", HostKind.SINGLE_HOST))
    }

    @Test
    fun pickerShowsDbmsIconsAndADoubleClickedConnectionGoesOnToIt() {
        startFx()
        // Registers a saved Tibero connector for the picker to list; it is removed again at the
        // end so other tests do not see it.
        val saved = ConnectorManager.createConnector("picked", "Tibero", null, null, null, "127.0.0.1", 1, "shop", "tester", false)
        var result: Any? = null
        // result is written on the FX thread once showDialog returns, and polled below.
        Platform.runLater { result = DbmsPickerDialog(Stage().apply { scene = Scene(Pane()); show() }.scene, null).showDialog() }
        val picker = waitForDialog { it.lookup(".list-view") != null }
        val lists = fx { picker.lookupAll(".list-view").filterIsInstance<javafx.scene.control.ListView<*>>() }
        // ListView creates cells only for visible rows, so PostgreSQL is scrolled into view before
        // its cell is looked for.
        fx { (lists[0] as javafx.scene.control.ListView<String>).scrollTo("PostgreSQL") }
        waitFor("PostgreSQL shows") { picker.lookupAll(".list-cell").any { it is DbmsListCell && it.text == "PostgreSQL" } }
        val cells = fx { picker.lookupAll(".list-cell").filterIsInstance<DbmsListCell>().filter { it.text != null } }
        val postgres = cells.first { it.text == "PostgreSQL" }
        assertTrue(postgres.graphic is javafx.scene.image.ImageView && postgres.styleClass.contains("font-large"))
        // Only featured DBMS cells carry the large font; every other non-empty cell must lack it.
        assertTrue(cells.filter { it.text !in DbmsPickerDialog.featuredDbms() }.none { it.styleClass.contains("font-large") })
        fx { (lists[0] as javafx.scene.control.ListView<String>).selectionModel.select("Tibero") }
        waitFor("Tibero's connections show") { picker.lookupAll(".list-cell").any { it is ConnectorListCell && it.text == "picked" } }
        // Selecting a DBMS fills the second list with a "New Connection" entry followed by that
        // DBMS's saved connectors.
        assertEquals(listOf("New Connection", "picked"), fx { picker.lookupAll(".list-cell").filterIsInstance<ConnectorListCell>().mapNotNull { it.text } })
        fx {
            lists[1].selectionModel.select(1)
            // A click count of 2 on the selected second row is the double click that picks the
            // saved connector and ends the picker.
            lists[1].fireEvent(javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED, 0.0, 0.0, 0.0, 0.0, javafx.scene.input.MouseButton.PRIMARY, 2,
                false, false, false, false, true, false, false, false, false, false, null))
        }
        // Waits up to about 5 seconds for showDialog to return.
        repeat(50) { if (result == null) Thread.sleep(100) }
        assertEquals(saved, (result as PickedItem).selectedConnector())
        ConnectorManager.getConnectors("Tibero").let { (it as MutableList).remove(saved) }
    }

    /**
     * Up to 200 tries 100 ms apart; returns the first stage rooted in a DialogPane that passes
     * test.
     */
    private fun waitForDialog(test: (javafx.scene.control.DialogPane) -> Boolean): javafx.scene.control.DialogPane {
        repeat(200) {
            fx { Window.getWindows().mapNotNull { (it as? Stage)?.scene?.root as? javafx.scene.control.DialogPane }.firstOrNull(test) }?.let { return it }
            Thread.sleep(100)
        }
        error("no dialog")
    }

    /**
     * Picks PostgreSQL in the connect picker, then fills the connection dialog with the test database on [port] and
     * OKs it; [first] is given the dialog's text fields before.
     */
    private fun connectToTestDatabase(port: String, first: (List<javafx.scene.control.TextField>) -> Unit) {
        val picker = waitForDialog { it.lookup(".list-view") != null }
        fx {
            @Suppress("UNCHECKED_CAST")
            (picker.lookup(".list-view") as javafx.scene.control.ListView<String>).selectionModel.select("PostgreSQL")
        }
        fx { (picker.lookupButton(javafx.scene.control.ButtonType.OK) as javafx.scene.control.Button).fire() }
        // The connection dialog is told from the picker by its password field.
        val connect = waitForDialog { it.lookup(".password-field") != null }
        fx {
            val fields = textFields(connect)
            first(fields)
            fields[1].text = port
            // The database is set on the first drop-down, not typed into a text field.
            connect.lookupAll(".combo-box").filterIsInstance<ComboBoxBaseEx>().first().value = "shop"
            fields[2].text = "tester"
            (connect.lookup(".password-field") as javafx.scene.control.PasswordField).text = "tester-pw"
            (connect.lookupButton(javafx.scene.control.ButtonType.OK) as javafx.scene.control.Button).fire()
        }
    }

    @Test
    fun connectToDatabaseFromTheWelcomeWindowOpensTheReverseEngineeredProject() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        startFx()
        val welcome = fx { MainScene(Stage(), null) }
        // The welcome scene's task card opens the picker; fire is deferred with runLater so the
        // helper below can drive the dialogs it opens.
        val card = fx { welcome.root.lookupAll(".button").filterIsInstance<TaskCard>().first { it.title == "Connect to a Database" } }
        Platform.runLater { card.fire() }
        // The callback sees the fields before they are filled, so it checks the default PostgreSQL
        // port.
        connectToTestDatabase(port) { assertEquals("5432", it[1].text) }
        var workspace: Workspace2? = null
        // Looks for a stage whose scene is a Workspace2, up to 100 times 100 ms apart, stopping
        // the lookups once one is found.
        repeat(100) { if (workspace == null) { workspace = fx { Window.getWindows().mapNotNull { (it as? Stage)?.scene as? Workspace2 }.firstOrNull() }; Thread.sleep(100) } }
        val orders = workspace!!.getProject().getSchema("public")!!.getTable("orders")!!
        // The reverse-engineered orders table must carry exactly one foreign key, pointing at
        // customers.
        assertEquals("customers", orders.getForeignKeys().single().targetEntity.name)
        fx { Window.getWindows().filterIsInstance<Stage>().forEach { it.close() } }
    }

    @Test
    fun anSqlFileOpensInAnSqlEditorOfItsWindowOnceConnected() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        startFx()
        val file = java.io.File.createTempFile("sample", ".sql").apply { writeText("select 42 as answer"); deleteOnExit() }
        var workspace: Workspace2? = null
        // Opening the file leads to the connect picker, which connectToTestDatabase then drives.
        Platform.runLater { workspace = ProjectOpener(com.alravia.dbschema.schema.Project("sample", "sample")).open(file, true) }
        // In this flow the host field is filled in as well.
        connectToTestDatabase(port) { it[0].text = "127.0.0.1" }
        waitFor("the SQL file's text in an SQL editor") { workspace?.getLayout()?.findNodes(QueryEditor::class.java)?.singleOrNull()?.editor()?.getText() == file.readText() }
        val panel = fx { workspace!!.getLayout().findNodes(QueryEditor::class.java).single() }
        // Shortcut+ENTER on the editor runs its statement.
        fx { panel.editor().fireEvent(javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_PRESSED, "", "", javafx.scene.input.KeyCode.ENTER, false, true, false, false)) }
        // The result grid must hold exactly one row whose only value is 42.
        waitFor("the statement runs") { listOf(listOf<Any?>(42)) == panel.resultPanel.grid.items.toList() }
        fx { workspace!!.window.hide() }
        // The query executor is closed once the window is hidden.
        panel.queryExecutor?.close()
    }

    @Test
    fun aMissingDriverIsDownloadedAndUsed() {
        val port = System.getenv("MARIADB_TEST_PORT")
        assumeTrue(port != null, "MARIADB_TEST_PORT is not set")
        startFx()
        // the download server stand-in serves the MariaDB client as the MySql driver
        val served = java.nio.file.Files.createTempDirectory("served")
        java.nio.file.Files.createDirectories(served.resolve("drivers"))
        java.nio.file.Files.copy(AppPaths.driversDir().resolve("MariaDb").toFile().listFiles()!!.first().toPath(), served.resolve("drivers/MySql.jar"))
        // Any earlier download is deleted first, so the file existing afterwards shows this test
        // downloaded it.
        val downloaded = AppPaths.driverDir("MySql").resolve("MySql.jar").toFile().also { it.delete() }
        // Launches DownloadServer.java with the running Java executable, giving the served
        // directory and port 0.
        val server = ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/download-server/DownloadServer.java", served.toString(), "0").start()
        try {
            // The server's first output line holds its address after "listening on", which becomes
            // the download.url property.
            System.setProperty("download.url", server.inputReader().readLine().substringAfter("listening on "))
            val connector = ConnectorManager.createConnector("download", "MySql", null, null, "MariaDB driver", "127.0.0.1", port!!.toInt(), "shop", "tester", false)
                .also { it.password = "tester-pw"; it.setUrlParam(ParamScope.param, "disable") }
            val dialog = fx {
                val stage = Stage().apply { scene = Scene(Pane(), 200.0, 100.0); show() }
                ConnectorDialog(stage.scene, connector).also { d -> Platform.runLater { d.showDialog() } }
            }
            waitFor("the dialog shows") { dialog.isShowing }
            fx { dialog.testConnection() }
            // Testing without the driver is expected to ask first; answering YES starts the
            // download.
            val ask = waitForDialog { it.lookupButton(javafx.scene.control.ButtonType.YES) != null }
            fx { (ask.lookupButton(javafx.scene.control.ButtonType.YES) as javafx.scene.control.Button).fire() }
            assertTrue(nextAlertText().contains("Test Succeed"))
            assertTrue(downloaded.exists())
            fx { dialog.close() }
        } finally {
            // Stops the server and deletes the download even when an assertion fails, so the next
            // run again starts without the driver.
            server.destroy()
            downloaded.delete()
        }
    }
}
