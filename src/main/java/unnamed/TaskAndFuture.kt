package unnamed

import java.util.concurrent.Future
import javafx.concurrent.Task

/**
 * Data class representing a task and its associated future.
 *
 * @property task The task to be executed.
 * @property future The future representing the task's execution.
 */
internal data class TaskAndFuture(val task: Task<*>, val future: Future<*>)
