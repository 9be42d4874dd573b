package unnamed

import javafx.application.Platform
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
