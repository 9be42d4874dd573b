package unnamed

import javafx.application.Platform
import org.junit.platform.launcher.TestExecutionListener
import org.junit.platform.launcher.TestPlan
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Starts the JavaFX toolkit once for all UI tests (under Xvfb); windows closing don't end it. */
fun startFx() {
    try {
        Platform.startup {}
    } catch (e: IllegalStateException) {
        // already started by another test
    }
    Platform.setImplicitExit(false)
}

/** Runs the block on the FX thread and returns its result, or throws its error. */
fun <T> fx(block: () -> T): T {
    val result = CompletableFuture<T>()
    Platform.runLater { try { result.complete(block()) } catch (e: Throwable) { result.completeExceptionally(e) } }
    return result.get(30, TimeUnit.SECONDS)
}

/** A connector to the test database `shop` of .ci/databases.sh on the port in [portVariable]; the test is skipped without it. */
fun testConnector(dbms: String, portVariable: String, name: String): com.alravia.dbschema.schema.Connector {
    val port = System.getenv(portVariable)
    org.junit.jupiter.api.Assumptions.assumeTrue(port != null, "$portVariable is not set")
    return com.alravia.dbschema.schema.ConnectorManager.createConnector(name, dbms, null, null, null, "127.0.0.1", port!!.toInt(), "shop", "tester", false)
        .also { it.password = "tester-pw" }
}

/** Runs the statements one by one in a session of its own. */
fun sql(connector: com.alravia.dbschema.schema.Connector, vararg statements: String) = connector.startEnvoy("Test").use { ex ->
    statements.forEach { s -> ex.connection.createStatement().use { it.execute(s) } }
}

/**
 * Compares the project with its database, commits every difference into the database (as the diff panel's
 * right column and the script's Run do) and returns the differences a second compare finds.
 */
fun commitAndCompareAgain(workspace: Workspace2): List<String> {
    val task = CompareTask(workspace)
    val pair = task.call()
    pair.allDifferences().forEach { it.setAction(DiffAction.toRight, false) }
    workspace.connector()!!.startEnvoy("Sync").use { task.toDatabase(pair)!!.runSync(it) }
    return CompareTask(workspace).call().allDifferences().map { it.toString() }
}

/** Waits up to 20 s for [condition], checked on the FX thread; fails with [what] when it never holds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!fx(condition)) {
        org.junit.jupiter.api.Assertions.assertTrue(System.currentTimeMillis() < end, what)
        Thread.sleep(50)
    }
}

/**
 * Ends the JavaFX toolkit when a test JVM's tests are done, before the JVM exits: WebKit (the tour's or a
 * dashboard's page) must not run on the FX thread while the exiting JVM tears it down.
 */
class FxExitListener : TestExecutionListener {
    override fun testPlanExecutionFinished(testPlan: TestPlan) {
        val fxThread = Thread.getAllStackTraces().keys.firstOrNull { it.name == "JavaFX Application Thread" } ?: return
        // its windows closed first: the toolkit's exit tears down no window still shown
        runCatching { fx { javafx.stage.Window.getWindows().toList().forEach { it.hide() } } }
        Thread { Platform.exit() }.apply { isDaemon = true }.start()
        fxThread.join(5000)
    }
}
