package unnamed

import org.apache.logging.log4j.LogManager

/** The log of the project's own scripts. */
object ProjectOwner {
    @JvmStatic
    val logger = LogWrapper(LogManager.getLogger(ProjectOwner::class.java.name))
}
