package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.ListView
import javafx.scene.control.TextField
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

/** The project window's actions as a user reaches them, under Xvfb. */
class ProjectJoinsTest {

    private fun waitForDialog(test: (DialogPane) -> Boolean): DialogPane {
        repeat(200) {
            fx { Window.getWindows().mapNotNull { (it as? Stage)?.scene?.root as? DialogPane }.firstOrNull { it.scene.window.isShowing && test(it) } }?.let { return it }
            Thread.sleep(100)
        }
        error("no dialog")
    }

    private fun ok(pane: DialogPane) = fx { (pane.lookupButton(ButtonType.OK) as Button).fire() }

    /** A project whose schema is named apart from the database's connects from its window and maps the schema. */
    @Test
    fun connectFromTheProjectWindowMapsTheSchemas() {
        val port = System.getenv("PG_TEST_PORT")
        assumeTrue(port != null, "PG_TEST_PORT is not set")
        startFx()
        val connector = ConnectorManager.createConnector("joins-map", "PostgreSQL", null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
            .also { it.password = "tester-pw"; it.mapping.loadFromString("sales_old=public") }
        val workspace = fx { Workspace2(Stage(), Project("shop", "PostgreSQL").also { it.createSchema("sales") }).also { (it.window as Stage).show() } }
        Platform.runLater { workspace.connect() }
        val picker = waitForDialog { it.lookup(".list-view") != null }
        fx {
            @Suppress("UNCHECKED_CAST")
            (picker.lookupAll(".list-view").last() as ListView<Any>).selectionModel.select(connector)
        }
        ok(picker)
        ok(waitForDialog { it.lookup(".password-field") != null })
        val mapping = waitForDialog { it.lookup(".password-field") == null && it.lookup(".text-field") != null }
        fx { (mapping.lookup(".text-field") as TextField).text = "public" }
        ok(mapping)
        repeat(100) { if (fx { workspace.connector } == null) Thread.sleep(100) }
        assertSame(connector, fx { workspace.connector })
        assertEquals("public", connector.mapping.get("sales"))
        fx { Window.getWindows().filterIsInstance<Stage>().forEach { it.close() } }
    }
}
