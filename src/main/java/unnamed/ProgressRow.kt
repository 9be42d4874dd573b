package unnamed

import javafx.concurrent.Task
import javafx.concurrent.Worker
import javafx.geometry.Pos
import javafx.scene.control.Label
import javafx.scene.control.ProgressBar
import javafx.scene.layout.HBox

/**
 * The message and progress of the running tasks, the latest one shown; hidden while none runs.
 */
class ProgressRow : HBox(8.0) {
    private val label = Label()
    private val bar = ProgressBar()
    private val running = mutableListOf<Task<*>>()

    init {
        alignment = Pos.CENTER
        styleClass.add("progress-row")
        children.addAll(label, bar)
        isVisible = false
        managedProperty().bind(visibleProperty())
    }

    fun track(task: Task<*>) {
        running.add(task)
        show(task)
        task.stateProperty().addListener { _, _, state ->
            if (state == Worker.State.SUCCEEDED || state == Worker.State.FAILED || state == Worker.State.CANCELLED) {
                running.remove(task)
                running.lastOrNull()?.let { show(it) } ?: run { isVisible = false }
            }
        }
    }

    private fun show(task: Task<*>) {
        label.textProperty().bind(task.messageProperty())
        bar.progressProperty().bind(task.progressProperty())
        isVisible = true
    }
}
