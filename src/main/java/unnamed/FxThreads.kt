package unnamed

import javafx.application.Platform

/** Runs the block on the JavaFX thread: now when already on it, else later. */
fun runOnFxThread(block: () -> Unit) {
    if (Platform.isFxApplicationThread()) block() else Platform.runLater(block)
}
