/*
 * Tests the PostgreSQL JDBC driver updates against a local download server, which serves a zip
 * holding driver version 42.7.10. Every test gets a fresh app.home and clears the ignored version.
 * A test first installs a driver with a chosen version, then stages an update, restores a backup
 * or ignores the server version through UpdateDialog tasks. DriverDirCleaner.removeIncompleteDirs
 * plays the part of the next start, and it moves staged or restored folders into place. The last
 * test checks version parsing and the flags of DriverVersions without any files.
 */
package unnamed

import com.alravia.common.jdbc_driver_descriptor.model.DriverDescriptor
import com.alravia.common.jdbc_driver_descriptor.model.DriverSource
import com.alravia.dbschema.dbms.Dbms
import javafx.concurrent.Task
import javafx.scene.Scene
import javafx.scene.layout.Pane
import javafx.stage.Stage
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDateTime
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

/** The JDBC driver update manager against the download server stand-in (stubs/download-server on a free port). */
class DriverUpdateTest {
    companion object {
        private lateinit var server: Process
        private val served: Path = Files.createTempDirectory("served")

        @JvmStatic
        @BeforeAll
        fun startServer() {
            startFx()
            Files.createDirectories(served.resolve("drivers"))
            // The served zip holds a single jar named for version 42.7.10 whose content is "new",
            // so later reads can tell it apart from installed jars.
            ZipOutputStream(Files.newOutputStream(served.resolve("drivers/PostgreSQL.zip"))).use {
                it.putNextEntry(ZipEntry("postgresql-42.7.10.jar"))
                it.write("new".toByteArray())
            }
            val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
            server = ProcessBuilder(java, "stubs/download-server/DownloadServer.java", served.toString(), "0").redirectErrorStream(true).start()
            // download.url stays set for every test in the class and is cleared only in
            // stopServer.
            System.setProperty("download.url", server.inputStream.bufferedReader().readLine().removePrefix("listening on "))
        }

        @JvmStatic
        @AfterAll
        fun stopServer() {
            server.destroy()
            System.clearProperty("download.url")
        }
    }

    @BeforeEach
    fun newHome() {
        System.setProperty("app.home", Files.createTempDirectory("home").toString())
        // Clears the ignored version so that anIgnoredServerVersionIsNotOffered does not hide the
        // update from other tests.
        Dbms.forId("PostgreSQL").driverVersionToIgnore.setValue(null)
    }

    /**
     * Writes a jar whose content is its own version string, together with a descriptor that marks
     * it as a MANUAL install of that version.
     */
    private fun install(dir: Path, version: String) {
        Files.createDirectories(dir)
        Files.writeString(dir.resolve("postgresql-$version.jar"), version)
        Files.writeString(dir.resolve("driver-descriptor.json"),
            DriverDescriptorParser.serialize(DriverDescriptor("1", "PostgreSQL", LocalDateTime.now(), version, DriverSource.MANUAL)))
    }

    private fun postgres() = DriverCatalog.listDrivers().single { it.dbId == "PostgreSQL" }

    /** The dialog with its list loaded; [action] picks its task, which runs here as the dialog's button would run it. */
    private fun runAction(select: Boolean, action: (UpdateDialog) -> Task<*>) {
        // Polls every 50 ms until the dialog's table has items, then optionally selects all rows.
        // It runs the chosen task on the test thread, where get() rethrows any failure.
        val dialog = fx { UpdateDialog(Stage().apply { scene = Scene(Pane()) }) }
        while (fx { dialog.table.items.isEmpty() }) Thread.sleep(50)
        if (select) fx { dialog.table.selectionModel.selectAll() }
        action(dialog).also { it.run() }.get()
    }

    @Test
    fun aNewerServerVersionIsDownloadedAndMovedIntoPlaceWithABackupAtTheNextStart() {
        install(AppPaths.driverDir("PostgreSQL"), "42.7.9")
        val before = postgres()
        assertEquals(listOf("42.7.9", "42.7.10"), listOf(before.localVersion.toString(), before.serverVersion.toString()))
        // Local 42.7.9 is older than server 42.7.10, so an update is offered.
        assertTrue(before.shouldUpdate)

        runAction(false) { it.updateAll() }
        val staged = DriverPaths.stagedDir("PostgreSQL")
        // The staged folder carries DIR-COMPLETE.md once the download has finished.
        assertTrue(staged.resolve("DIR-COMPLETE.md").exists())
        assertEquals("new", Files.readString(staged.resolve("postgresql-42.7.10.jar")))
        val pending = postgres()
        assertTrue(pending.hasPendingRestart)
        // After staging, the version that takes effect after restart already equals the server's,
        // so it is no longer reported as newer.
        assertFalse(pending.hasNewerServerVersion)

        DriverDirCleaner.removeIncompleteDirs()
        // After the start step, the driver folder holds only the descriptor and the new jar; the
        // marker file is not carried over.
        assertEquals(setOf("driver-descriptor.json", "postgresql-42.7.10.jar"), AppPaths.driverDir("PostgreSQL").listDirectoryEntries().map { it.name }.toSet())
        val after = postgres()
        // The replaced 42.7.9 is kept as a backup that can be restored.
        assertEquals(listOf("42.7.10", "42.7.9"), listOf(after.localVersion.toString(), after.backupVersion.toString()))
        assertFalse(after.shouldUpdate)
        assertTrue(after.hasUsableBackup)
    }

    /** Opening a project window checks for driver updates; Update All stages the newer driver, Install Now puts it in place. */
    @Test
    fun aProjectWindowOffersTheNewerDriverAndInstallNowPutsItInPlace() {
        install(AppPaths.driverDir("PostgreSQL"), "42.7.9")
        fx { ProjectOpener(com.alravia.dbschema.schema.Project("p", "PostgreSQL")).open(null, false) }
        // Polls up to 100 times, 100 ms apart, across all open dialog panes for an enabled button
        // with this text. The `return` leaves button() from inside repeat.
        fun button(text: String): javafx.scene.control.Button {
            repeat(100) {
                fx { javafx.stage.Window.getWindows().mapNotNull { (it as? Stage)?.scene?.root as? javafx.scene.control.DialogPane }
                    .flatMap { it.lookupAll(".button") }.filterIsInstance<javafx.scene.control.Button>().firstOrNull { it.text == text && !it.isDisabled } }?.let { return it }
                Thread.sleep(100)
            }
            error("no button $text")
        }
        button("Update All").let { fx { it.fire() } }
        // This wait has no time limit; it ends only when the staged folder is marked complete.
        while (!DriverPaths.stagedDir("PostgreSQL").resolve("DIR-COMPLETE.md").exists()) Thread.sleep(50)
        button("Install Now").let { fx { it.fire() } }
        // Waits up to about 10 s for the new jar to appear, then the assertion that follows
        // decides.
        repeat(100) { if (!AppPaths.driverDir("PostgreSQL").resolve("postgresql-42.7.10.jar").exists()) Thread.sleep(100) }
        assertEquals("42.7.10", postgres().localVersion.toString())
        // Closes every stage the project window opened, so no windows are left for later tests.
        fx { javafx.stage.Window.getWindows().filterIsInstance<Stage>().forEach { it.close() } }
    }

    @Test
    fun restoringTheBackupSwapsItWithTheInstalledDriverAtTheNextStart() {
        install(AppPaths.driverDir("PostgreSQL"), "42.7.10")
        install(DriverPaths.backupDir("PostgreSQL"), "42.7.8")
        // Restoring must have rows selected, so runAction selects all of them.
        runAction(true) { it.restoreBackup() }
        // The restore changes only what takes effect after restart; the installed version stays at
        // 42.7.10 until the start step runs.
        assertEquals("42.7.8", postgres().localVersionAfterRestart.toString())

        DriverDirCleaner.removeIncompleteDirs()
        val after = postgres()
        // After the start step the two versions have swapped places.
        assertEquals(listOf("42.7.8", "42.7.10"), listOf(after.localVersion.toString(), after.backupVersion.toString()))
        assertTrue(AppPaths.driverDir("PostgreSQL").resolve("postgresql-42.7.8.jar").exists())
        // the backup replaced by the restore is kept aside as "<name>-<millis>"
        assertTrue(DriverPaths.backupDir("PostgreSQL").parent.listDirectoryEntries("PostgreSQL-*").size == 1)
    }

    @Test
    fun anIgnoredServerVersionIsNotOffered() {
        install(AppPaths.driverDir("PostgreSQL"), "42.7.9")
        runAction(true) { it.ignoreSelected() }
        // Ignoring stores the server's version, not the local one.
        assertEquals("42.7.10", Dbms.forId("PostgreSQL").driverVersionToIgnore.value())
        assertFalse(postgres().shouldUpdate)
    }

    @Test
    fun versionRules() {
        val v = DriverVersion::parse
        // Parts compare as numbers, so 10 > 9 even though "10" < "9" as text.
        assertTrue(v("42.7.10") > v("42.7.9"), "numbers compare by value")
        assertTrue(v("1.0.1") > v("1.0"), "a longer version is newer")
        assertTrue(v("2.0.1") > v("2.0-beta"), "a number ranks above text")
        // The leading zero in 02 and the case of the suffix make no difference to equality.
        assertEquals(v("1.02-RC"), v("1.2-rc"))

        // afterRestart defaults to local, and server and backup are absent unless given.
        fun row(local: String, afterRestart: String = local, server: String? = null, backup: String? = null, ignore: Boolean = false) =
            DriverVersions("PostgreSQL", v(local), v(afterRestart), server?.let(v), backup?.let(v), ignore)
        assertTrue(row("1.0", server = "1.1").shouldUpdate)
        assertFalse(row("1.0", server = "1.1", ignore = true).shouldUpdate)
        // Nothing is newer when the version pending restart already equals the server's.
        assertFalse(row("1.0", afterRestart = "1.1", server = "1.1").hasNewerServerVersion, "already downloaded")
        assertFalse(row("1.1", server = "1.0").hasNewerServerVersion)
        assertFalse(row("1.0").hasNewerServerVersion)
        // A backup with the same version as the local driver does not count as usable.
        assertFalse(row("1.0", backup = "1.0").hasUsableBackup)
    }
}
