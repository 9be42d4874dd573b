/*
 * On each timer tick, starts a new thread that builds a LicenseCheckTask through the supplied
 * action and runs it.
 */
import java.util.TimerTask
import kotlin.concurrent.thread
import unnamed.LicenseCheckTask

class LicenseRefreshTask(private val action: () -> LicenseCheckTask) : TimerTask() {
    override fun run() {
        // Only a failure to start the thread is caught here; action() and run() execute on the new
        // thread, outside this try.
        try {
            thread { action().run() }
        } catch (e: Exception) {
            logger.d(e) { "failed to refresh license" }
        }
    }

    companion object {
        private val logger = getLogger<LicenseRefreshTask>()
    }
}
