package unnamed

import javafx.concurrent.Task

/**
 * A background task that hands its result, or its failure, to the given callbacks on the FX
 * thread.
 */
abstract class ServiceTask<T>(
    private val onSucceeded: (T) -> Unit,
    private val onFailed: (Throwable) -> Unit,
) : Task<T>() {

    override fun succeeded() = onSucceeded(value)

    override fun failed() = onFailed(exception)
}
