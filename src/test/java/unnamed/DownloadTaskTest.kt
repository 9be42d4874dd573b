/*
 * Starts the download server as a child java process serving a temporary folder that holds one
 * shop.dbs file. The server's base URL comes from the first line it prints. Each test points the
 * download.url property at that URL, or at a missing path under it, then runs DownloadTask on the
 * test thread and checks the samples folder. The server is stopped after all tests.
 */
package unnamed

import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ExecutionException

/** The sample projects downloaded from the download server (stubs/download-server on a free port). */
class DownloadTaskTest {
    companion object {
        private lateinit var server: Process
        private lateinit var url: String
        /**
         * Created when the companion is initialised, before startServer writes into it.
         */
        private val served: Path = Files.createTempDirectory("served")

        @JvmStatic
        @BeforeAll
        fun startServer() {
            startFx()
            Files.writeString(served.resolve("shop.dbs"), "<project name=\"shop\"/>")
            val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
            server = ProcessBuilder(java, "stubs/download-server/DownloadServer.java", served.toString(), "0").redirectErrorStream(true).start()
            // readLine blocks until the server prints its first line, and that line, minus
            // "listening on ", is used as the base URL.
            url = server.inputStream.bufferedReader().readLine().removePrefix("listening on ")
        }

        @JvmStatic
        @AfterAll
        fun stopServer() {
            server.destroy()
        }
    }

    private fun runDownload(base: String) {
        // Each run sets app.home to a new temporary directory, and this property is not cleared
        // afterwards.
        System.setProperty("app.home", Files.createTempDirectory("home").toString())
        System.setProperty("download.url", base)
        try {
            // get() rethrows a failure of the task as an ExecutionException, which
            // aFailedDownloadLeavesNoSamplesFolder expects.
            DownloadTask().also { it.run() }.get()
        } finally {
            // Clears download.url even when the download fails, so no URL is left behind for a
            // later run.
            System.clearProperty("download.url")
        }
    }

    @Test
    fun samplesAreUnpackedIntoTheSamplesFolder() {
        runDownload(url)
        assertEquals(listOf("shop.dbs"), AppPaths.sampleModelsPath().toFile().list()!!.toList())
        assertEquals("<project name=\"shop\"/>", Files.readString(AppPaths.sampleModelsPath().resolve("shop.dbs")))
    }

    @Test
    fun aFailedDownloadLeavesNoSamplesFolder() {
        assertThrows(ExecutionException::class.java) { runDownload("$url/missing") }
        assertFalse(Files.exists(AppPaths.sampleModelsPath()))
    }
}
