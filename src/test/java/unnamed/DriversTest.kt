/*
 * Checks the JDBC driver definitions for PostgreSQL, MariaDb and MySql. For PostgreSQL it covers
 * the default driver class and URL template, the class found by lookup, and the jar entries found
 * under the drivers folder. It also checks that reset reads everything again. Finally it writes
 * the MySql definitions as XML, parses them back with DriversXmlHandler, and compares class, URL
 * and website pair by pair.
 */
package unnamed

import java.io.StringWriter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DriversTest {

    @Test
    fun definitionsComeFromDriversXmlAndJarsFromTheDriversFolder() {
        val type = DriverTypes.getOrCreate("PostgreSQL")
        // `first` throws if no effective driver is marked as the default.
        val driver = type.getEffectiveDrivers().first { it.isDefo }
        assertEquals("org.postgresql.Driver", driver.driverClass)
        assertEquals("jdbc:postgresql://<host>:<port>/<db>", driver.url)
        assertEquals("org.postgresql.Driver", DriverTypes.findDriverClass("PostgreSQL", "postgresql"))

        val entries = type.getAllDriverEntries()
        // At least one entry must name the PostgreSQL class and have its jar directly in
        // driversDir()/PostgreSQL.
        assertTrue(entries.any { it.className == "org.postgresql.Driver" && it.jar.file.parentFile == AppPaths.driversDir().resolve("PostgreSQL").toFile() }, "$entries")
        assertTrue(DriverTypes.getOrCreate("MariaDb").getJars().first().fileName.startsWith("mariadb-java-client"))
        // a reset reads the definitions again
        DriverTypes.reset()
        assertEquals("org.postgresql.Driver", DriverTypes.findDriverClass("PostgreSQL", "postgresql"))
    }

    @Test
    fun writtenDefinitionsReadBack() {
        val out = StringWriter()
        // Writes into a StringWriter so the XML can be parsed straight back from its bytes.
        DriverXmlWriter.writeDrivers(listOf(DriverTypes.getOrCreate("MySql")), out)
        val handler = DriversXmlHandler()
        handler.parse(out.toString().byteInputStream())
        // Exactly one driver type must come out of the parse, since only MySql was written.
        val read = handler.flushElement().single()
        assertEquals("MySql", read.name)
        val classes = read.driverDefinitions.map { it.driverClass to it.url }
        assertEquals(DriverTypes.getOrCreate("MySql").driverDefinitions.map { it.driverClass to it.url }, classes)
        assertEquals(DriverTypes.getOrCreate("MySql").driverDefinitions.map { it.website }, read.driverDefinitions.map { it.website })
        assertNotNull(read.driverDefinitions.firstOrNull { it.isDefo })
    }
}
