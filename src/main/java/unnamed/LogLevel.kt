package unnamed

import org.apache.logging.log4j.Level

/** How an exception is logged: USER for an error already shown to the user. */
enum class LogLevel { USER }

fun LogWrapper.logException(e: Throwable?, level: LogLevel? = null, message: (() -> Any?)? = null) =
    log(if (level == LogLevel.USER) Level.INFO else Level.ERROR, e, message)
