/*
 * Wraps a log4j2 Logger so that every call goes through one log method, which checks the level
 * before building any text; the named methods only fix the level.
 */
package unnamed

import org.apache.logging.log4j.Level
import org.apache.logging.log4j.Logger

/**
 * The program's logger: a log4j2 logger whose messages are built only when their level is on.
 * `d` logs a failure the program recovers from, `a` one it can't handle.
 */
class LogWrapper(val logger: Logger) {

    fun log(level: Level, e: Throwable? = null, message: (() -> Any?)? = null) {
        // The message lambda runs only when the level is enabled; if it is absent or yields null,
        // the exception's toString becomes the message.
        if (logger.isEnabled(level)) logger.log(level, message?.invoke()?.toString() ?: e?.toString(), e)
    }

    fun debug(message: () -> Any?) = log(Level.DEBUG, null, message)
    fun info(message: () -> Any?) = log(Level.INFO, null, message)
    fun info(e: Throwable?, message: () -> Any?) = log(Level.INFO, e, message)
    fun warn(message: () -> Any?) = log(Level.WARN, null, message)
    @JvmOverloads
    fun warn(e: Throwable?, message: (() -> Any?)? = null) = log(Level.WARN, e, message)
    fun error(message: () -> Any?) = log(Level.ERROR, null, message)
    @JvmOverloads
    fun error(e: Throwable?, message: (() -> Any?)? = null) = log(Level.ERROR, e, message)
    /**
     * d logs at WARN and a at ERROR, the same levels as warn and error.
     */
    fun d(message: () -> Any?) = log(Level.WARN, null, message)
    @JvmOverloads
    fun d(e: Throwable?, message: (() -> Any?)? = null) = log(Level.WARN, e, message)
    fun a(message: () -> Any?) = log(Level.ERROR, null, message)
    @JvmOverloads
    fun a(e: Throwable?, message: (() -> Any?)? = null) = log(Level.ERROR, e, message)
    fun log(e: Throwable?) = log(Level.ERROR, e, null)
    fun logError(e: Throwable?, message: () -> Any?) = log(Level.ERROR, e, message)

    /**
     * Static forms for Java callers; logError(logger, e) logs at ERROR with the exception's text
     * as the message.
     */
    companion object {
        @JvmStatic
        fun logError(logger: LogWrapper, e: Throwable?) = logger.error(e)
        @JvmStatic
        fun d(logger: LogWrapper, message: () -> Any?) = logger.d(message)
    }
}
