/*
 * Holds one Driver found in a jar, with its class name and version numbers.
 */
package unnamed

import java.sql.Driver

data class DriverJarClass(
    val className: String, val jar: DriverJar, val minorVersion: Int,
    val majorVersion: Int, val driver: Driver
)
