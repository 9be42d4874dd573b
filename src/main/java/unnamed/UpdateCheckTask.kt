package unnamed

import java.io.File

import javafx.concurrent.Task

/**
 * Asynchronous update checker that opens the provided file after determining
 * whether an application update is available.
 */
class UpdateCheckTask(
    private val appState: SceneActions,
    private val file: File?
) : Task<Boolean>() {

    /**
     * Executes the update check logic.
     */
    override fun call(): Boolean {
        return checkUpdates()
    }

    /**
     * Performs the update availability check and posts a message to the task monitor.
     */
    private fun checkUpdates(): Boolean {
        // This text is posted as the task message while the check runs.
        updateMessage("Check for updates...")
        return Install4jUpdates.isUpdateAvailable()
    }

        /**
         * On successful completion, shows a renewal message, opens the file, and launches the updater if needed.
         */
        override fun succeeded() {
            // Task.succeeded runs on the JavaFX thread. The renewal message and the file open
            // happen whether or not an update exists.
            appState.showRenewalMessage()
            SceneActions.openFileOnFxThread(file, appState)
            // get() does not block here because the task has already completed with a result.
            if (get()) {
                Install4jUpdates.launchUpdater()
            }
        }

    /**
     * On failure, logs the exception, shows a renewal message, and opens the file.
     */
    override fun failed() {
        // Logging is guarded so that a logging failure still lets the renewal message and the file
        // open proceed.
        try {
            LogWrapper.logError(SceneActions.logger, exception)
        } catch (e: Exception) {
            println("failed to log error: ${e.stackTraceToString()}")
        }
        appState.showRenewalMessage()
        SceneActions.openFileOnFxThread(file, appState)
    }
}
