/*
 * Loads the list of driver types from an XML document. The file at DriverType.driversFile is used
 * when it exists; otherwise the bundled dbms/drivers.xml classpath resource is read. Either stream
 * goes through DriversXmlHandler. Any failure, including a missing resource, is logged and yields
 * an empty list instead of an exception.
 */
package unnamed

import java.io.FileInputStream
import java.io.InputStream

import org.apache.logging.log4j.LogManager

typealias DriverTypesReader = DriverLoader2

object DriverLoader2 {
    private val logger = LogWrapper(LogManager.getLogger(DriverLoader2::class.java.name.replace("\$Companion", "")))

    @JvmStatic
    fun loadDrivers(): List<DriverType> {
        try {
            if (DriverType.driversFile.exists()) {
                // Returning from inside use closes the stream before the parsed list leaves the
                // method.
                FileInputStream(DriverType.driversFile).use { r -> return parseDrivers(r) }
            } else {
                getResourceStream("dbms/drivers.xml").use { r -> return parseDrivers(r) }
            }
        } catch (e: Exception) {
            logger.error(e)
            return emptyList()
        }
    }

    private fun getResourceStream(resourceName: String): InputStream {
        // The context class loader of the calling thread decides where the resource is looked up.
        val cl: ClassLoader = Thread.currentThread().getContextClassLoader()
        val stream = cl.getResourceAsStream(resourceName)
            ?: throw RuntimeException("cannot find classpath resource at [$resourceName]")
        return stream
    }

    private fun parseDrivers(stream: InputStream): MutableList<DriverType> {
        // The handler collects results while parsing, so flushElement is called only after parse
        // finishes.
        val handler = DriversXmlHandler()
        handler.parse(stream)
        return handler.flushElement()
    }
}
