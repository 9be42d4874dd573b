/*
 * Wraps the license check in a JavaFX Task: call goes through runCheck to the scheduler, so its
 * interval limit applies however often the task runs.
 */
package unnamed

import javafx.concurrent.Task
import org.apache.logging.log4j.LogManager

class LicenseCheckTask(private val scheduler: LicenseCheckScheduler) : Task<Unit>() {
    companion object {
        private val logger = LogWrapper(LogManager.getLogger(LicenseCheckTask::class.java.name.replace("\$Companion", "")))
    }

    override fun call() {
        runCheck()
    }

    protected fun runCheck() {
        scheduler.checkIfDue()
    }
}
