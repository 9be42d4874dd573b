package unnamed

import javafx.scene.control.Label
import org.apache.logging.log4j.LogManager

/** A one-line log in a tool bar: the last message, or the last error in red. */
abstract class MessageLog : Label() {
    abstract fun message(message: String)
    abstract fun error(message: String, throwable: Throwable)
}

class MessageLogImpl : MessageLog() {
    override fun message(message: String) {
        style = ""
        text = message
    }

    override fun error(message: String, throwable: Throwable) {
        style = "-fx-text-fill: red;"
        text = message
        logger.error(message, throwable)
    }

    companion object {
        private val logger = LogManager.getLogger(MessageLog::class.java)
    }
}
