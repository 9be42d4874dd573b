import org.apache.logging.log4j.LogManager
import unnamed.LogWrapper

/** The program's logger for [T]. */
inline fun <reified T> getLogger(): LogWrapper = LogWrapper(LogManager.getLogger(T::class.java))
