package unnamed

import javafx.application.Platform
import javafx.geometry.Insets
import java.util.concurrent.FutureTask

object Animations {
    /** Padding of card titles. */
    @JvmStatic
    fun titlePadding(): Insets = Insets(0.0, 0.0, 2.0, 0.0)

    /** Runs the block on the FX thread and waits for it; on the FX thread it runs at once. */
    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        if (Platform.isFxApplicationThread()) return block()
        val task = FutureTask { block() }
        Platform.runLater(task)
        task.get()
    }

    @JvmStatic
    fun runLater(block: Runnable) = Platform.runLater(block)
}
