/*
 * Builds a JavaFX Task from a query executor plus a result callback and a cancellation callback.
 */
package unnamed;

import javafx.concurrent.Task;
import javafx.util.Callback;

public interface TaskFactory {
    Task createTask(QueryExecutor connection, Callback onResult, Callback isCancelledFn);
}
