package unnamed

import javafx.application.Platform
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Starts the JavaFX toolkit once for all UI tests (under Xvfb); windows closing don't end it. */
fun startFx() {
    try {
        var fxThread: Thread? = null
        Platform.startup { fxThread = Thread.currentThread() }
        // the toolkit ends before the JVM does: WebKit (a tour's or dashboard's page) must not run on while it exits
        Runtime.getRuntime().addShutdownHook(Thread { Platform.exit(); fxThread?.join(5000) })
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

/** Waits up to 20 s for [condition], checked on the FX thread; fails with [what] when it never holds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!fx(condition)) {
        org.junit.jupiter.api.Assertions.assertTrue(System.currentTimeMillis() < end, what)
        Thread.sleep(50)
    }
}
