/*
 * Runs the expiry checker on a timer and logs, rather than rethrows, any exception it raises.
 */
import java.util.TimerTask
import unnamed.LicenseExpiryChecker

class DueTransitionsTask(private val handler: LicenseExpiryChecker) : TimerTask() {
    override fun run() {
        // An exception leaving run would end the java.util.Timer thread, and with it every later
        // scheduled run.
        try {
            handler.check()
        } catch (e: Exception) {
            logger.d(e) { "failed to handleDueTransitions" }
        }
    }

    companion object {
        private val logger = getLogger<DueTransitionsTask>()
    }
}
