/*
 * Checks that connector settings survive a save and load through ConnectorManager, and that
 * remembered passwords are written only in encrypted form. It also checks that PasswordCipher
 * rejects altered ciphertext. The first test puts two connectors in the manager's shared list and
 * saves. It then scans the config directory's connectors files for the plain passwords, loads them
 * again and reads each connector back by type and name.
 */
package unnamed

import com.alravia.dbschema.schema.ConnectorManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConnectorsTest {

    @Test
    fun connectorsAreSavedAndReadBackWithTheRememberedPasswordEncrypted() {
        val c = ConnectorManager.createConnector("shop", "PostgreSQL", null, null, "SSL", "db.example", 6543, "sales", "ann", false)
        c.password = "s3cret-pw"
        c.isRememberPassword = true
        c.setUrlParam(ParamScope.param2, "x")
        c.mapping.loadFromString("public=sales")
        val other = ConnectorManager.createConnector("other", "MariaDb", null, null, null, "h", 3306, "d", "bob", true)
        other.password = "not-kept"
        ConnectorManager.save()
        // Every file whose name starts with connectors is read, so neither plain password may
        // appear in any of them, whether it was meant to be kept or not.
        val files = AppPaths.configDir().toFile().listFiles()!!.filter { it.name.startsWith("connectors") }
        assertTrue(files.none { it.readText().contains("s3cret-pw") || it.readText().contains("not-kept") })

        ConnectorManager.load()
        val read = ConnectorManager.getConnector("PostgreSQL", "shop")!!
        // The URL is built from host, port and database, and the SSL argument adds
        // ssl=true&sslmode=require.
        assertEquals("jdbc:postgresql://db.example:6543/sales?ssl=true&sslmode=require", read.url)
        assertEquals("ann", read.userName)
        assertEquals("s3cret-pw", read.password)
        assertTrue(read.isRememberPassword)
        assertEquals("x", read.getUrlParam(ParamScope.param2))
        assertEquals("public=sales", read.mapping.toString())
        val readOther = ConnectorManager.getConnector("MariaDb", "other")!!
        // other never set isRememberPassword, so its password is not kept and reads back as null.
        // Its last createConnector argument, true, comes back as isReadOnly.
        assertEquals(null, readOther.password)
        assertTrue(readOther.isReadOnly)
        assertFalse(readOther.isRememberPassword)
    }

    @Test
    fun passwordsEncryptedWithAnotherKeyAreNotRead() {
        val encrypted = PasswordCipher.encrypt("pw")!!
        assertEquals("pw", PasswordCipher.decrypt(encrypted))
        // The last four characters are swapped for AAAA, or for BBBB when they already are AAAA,
        // so the text always changes. decrypt must then return null rather than throw.
        val tampered = encrypted.dropLast(4) + (if (encrypted.endsWith("AAAA")) "BBBB" else "AAAA")
        assertEquals(null, PasswordCipher.decrypt(tampered))
    }
}
