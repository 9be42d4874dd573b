/*
 * Checks against live PostgreSQL and MariaDB databases how the SQL editor of an opened project
 * window handles transactions. withEditor creates and fills the ac_rows table through a separate
 * connection and opens the project with that connector and an SQL editor. It then runs the test,
 * hides the window and drops the table, even when the test fails. The tests look on from that
 * outside session: name reads only committed data, and an ALTER with a short lock timeout shows
 * whether the editor's select left a lock.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.Project
import java.sql.SQLException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

/** The SQL editor's auto-commit (ScriptAutoCommit) and the sessions a closed project window ends; needs the test databases. */
class SqlEditorAutoCommitTest {

    private fun withEditor(dbms: String, portVariable: String, test: (Workspace2, QueryEditor, Connector) -> Unit) {
        val connector = testConnector(dbms, portVariable, "autocommit")
        startFx()
        // Seeds a single row, id 1 with name a, which the tests read back through name.
        connector.connect().use { it.createStatement().execute("create table ac_rows (id int primary key, name varchar(10))"); it.createStatement().execute("insert into ac_rows values (1, 'a')") }
        val workspace = fx { ProjectOpener(Project("shop", dbms)).open(null, false).also { it.connector = connector; it.sqlEditor() } }
        try {
            test(workspace, fx { workspace.currentTab() }, connector)
        } finally {
            fx { workspace.window.hide() }
            connector.connect().use { it.createStatement().execute("drop table ac_rows") }
        }
    }

    /**
     * Opens its own connection, so it sees only committed data, and returns the name of the first
     * row.
     */
    private fun name(connector: Connector): String = connector.connect().use { c ->
        c.createStatement().executeQuery("select name from ac_rows").use { it.next(); it.getString(1) }
    }

    private fun readAndRefusedUpdateLeaveNoTransaction(dbms: String, portVariable: String) = withEditor(dbms, portVariable) { _, editor, connector ->
        fun query() {
            fx { editor.editor().setText("select id, name from ac_rows"); editor.execute() }
            waitFor("the select gives its row") { editor.idle && editor.resultPanel.grid.items.size == 1 }
        }
        query()
        // the select holds no lock: another session alters the table without waiting
        connector.connect().use { c ->
            c.createStatement().execute(if (dbms == "PostgreSQL") "set lock_timeout = 3000" else "set lock_wait_timeout = 3")
            c.createStatement().execute("alter table ac_rows add note int")
        }
        val grid = editor.resultPanel.updateHandler()
        // "far too long a name" has 19 characters and overflows varchar(10), so the update is
        // refused. The valid update after it must still commit, which shows the failure left no
        // transaction open.
        assertThrows(SQLException::class.java) { grid.confirmUpdate(listOf(CellEdit(0, 1)), "far too long a name") }
        grid.confirmUpdate(listOf(CellEdit(0, 1)), "b")
        assertEquals("b", name(connector))
        query()
    }

    @Test
    fun readAndRefusedUpdateLeaveNoTransactionOnPostgreSql() = readAndRefusedUpdateLeaveNoTransaction("PostgreSQL", "PG_TEST_PORT")

    @Test
    fun readAndRefusedUpdateLeaveNoTransactionOnMariaDb() = readAndRefusedUpdateLeaveNoTransaction("MariaDb", "MARIADB_TEST_PORT")

    private fun closingTheWindowRollsBackAndEndsTheEditorsSession(dbms: String, portVariable: String) = withEditor(dbms, portVariable) { workspace, editor, connector ->
        PreferenceStore.putBoolean("ScriptAutoCommit", false)
        try {
            fx { editor.editor().setText("update ac_rows set name = 'b'"); editor.execute() }
            waitFor("the update ran") { editor.idle }
        } finally {
            PreferenceStore.remove("ScriptAutoCommit")
        }
        fx { workspace.window.hide() }
        // Hiding the window must close the editor's connection. The outside read still giving a
        // then shows the update was rolled back, not committed.
        waitFor("the editor's session stays open") { editor.queryExecutor!!.connection.isClosed }
        assertEquals("a", name(connector))
    }

    @Test
    fun closingTheWindowEndsTheSessionOnPostgreSql() = closingTheWindowRollsBackAndEndsTheEditorsSession("PostgreSQL", "PG_TEST_PORT")

    @Test
    fun closingTheWindowEndsTheSessionOnMariaDb() = closingTheWindowRollsBackAndEndsTheEditorsSession("MariaDb", "MARIADB_TEST_PORT")
}
