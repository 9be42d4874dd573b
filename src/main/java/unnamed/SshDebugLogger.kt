package unnamed

import com.jcraft.jsch.Logger
import org.apache.logging.log4j.LogManager

internal class SshDebugLogger(val debugMessage: StringBuilder) : Logger {
    /**
     * Enabled at every level, so each message is both buffered and logged.
     */
    override fun isEnabled(i: Int)  = true

    override fun log(i: Int, message: String) {
        debugMessage.append("SSH-DEBUG: ").append(message).append("\n")
        log.info { message }
    }

    companion object {
        private val log = LogWrapper(LogManager.getLogger(SshDebugLogger::class.java))
    }
}
