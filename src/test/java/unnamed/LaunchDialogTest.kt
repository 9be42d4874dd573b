/*
 * Drives the welcome window's Local Databases dialog end to end. The test writes a compose config,
 * a tofu config and an empty folder under the data directory's dbms folder, then opens the dialog
 * by firing the task card. It waits until both config rows show their buttons, starts the compose
 * config, and reads the command log. Finally it calls LaunchRunner directly on the tofu config to
 * check its logs message.
 */
package unnamed

import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.Button
import javafx.scene.control.TextArea
import javafx.scene.layout.HBox
import javafx.scene.layout.Pane
import javafx.stage.Stage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/**
 * The docker and tofu stand-ins of stubs/bin are on the tests' PATH (see the pom).
 */
class LaunchDialogTest {

    @Test
    fun `the welcome window's Local Databases lists the launch configs of the data folder and starts a compose config through docker`() {
        val dbms = AppPaths.dataDirectory().resolve("dbms")
        Files.createDirectories(dbms.resolve("PostgreSQL/launch/local"))
        Files.writeString(dbms.resolve("PostgreSQL/launch/local/compose.yaml"), "services:\n  db:\n    image: postgres:17\n")
        Files.createDirectories(dbms.resolve("Aurora/launch/cloud"))
        Files.writeString(dbms.resolve("Aurora/launch/cloud/main.tf"), "resource \"aws_rds_cluster\" \"main\" {\n}\n")
        // This folder holds no file. The expected rows show only two configs, so it must yield
        // none.
        Files.createDirectories(dbms.resolve("Aurora/launch/empty"))

        startFx()
        val welcome = fx { MainScene(Stage(), null) }
        Platform.runLater { welcome.root.lookupAll(".button").filterIsInstance<TaskCard>().first { it.title == "Local Databases" }.fire() }
        var dialog: javafx.scene.control.DialogPane? = null
        // Polls until some window's root is a DialogPane containing a tree table, which is how the
        // launch dialog is told apart from other windows.
        while (dialog == null) dialog = fx { javafx.stage.Window.getWindows().mapNotNull { it.scene?.root as? javafx.scene.control.DialogPane }.firstOrNull { it.lookup(".tree-table-view") != null } }
        var bars: List<HBox> = emptyList()
        // One 20-second deadline covers both the wait for the Start buttons and, below, the wait
        // for the log text.
        val deadline = System.currentTimeMillis() + 20_000
        while (bars.size < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            // Each config row is found as the HBox parent of its Start button.
            bars = fx { dialog!!.lookupAll(".button").filter { (it as Button).text == "Start" }.map { it.parent as HBox } }
        }
        // Both configs are found; only the compose config has logs.
        assertEquals(listOf(listOf("Start", "Stop"), listOf("Start", "Stop", "Logs")), fx { bars.map { bar -> bar.children.map { (it as Button).text } } })

        // bars[1] is the compose row, the one with Logs; its first child is Start.
        fx { (bars[1].children[0] as Button).fire() }
        val log = fx { dialog!!.lookup(".text-area") as TextArea }
        while (!fx { log.text }.contains("[STDOUT] would start service db") && System.currentTimeMillis() < deadline) Thread.sleep(100)
        val text = fx { log.text }
        assertTrue(text.startsWith("$ docker compose up --detach\n"), text)
        assertTrue(text.contains("[STDOUT] would start service db (up --detach)"), text)
        // The path under AppPaths.root() mirrors the config's path below the dbms folder.
        assertTrue(Files.exists(AppPaths.root().resolve("launch/PostgreSQL/launch/local/compose.yaml")), "the config is copied before it runs")
        fx { (dialog.scene.window as Stage).close(); welcome.window.hide() }

        // A tofu config has no logs: the runner says so.
        val out = StringBuilder()
        // The config is taken straight from the scanner, and the runner's output callback collects
        // into out, so showLogs is checked without the dialog.
        LaunchRunner(LaunchDirScanner.listLaunchConfigs(dbms).single { it is TofuConfig }) { out.append(it) }.showLogs()
        assertEquals("Showing logs is not supported for Tofu launch configs\n", out.toString())
    }
}
