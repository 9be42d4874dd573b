/*
 * Starts once per JVM: a second call returns at once. The child's first output line yields the
 * URL, and a shutdown hook destroys the child when the test JVM exits.
 */
package unnamed

import java.io.File

/**
 * Starts stubs/licence-server on a free loopback port and points the program's
 * license.server.url setting at it.
 */
object LicenceServerStandIn {
    private var process: Process? = null

    @Synchronized
    fun start() {
        if (process != null) return
        // Uses the running JVM's own java command for the single-file source launch, falling back
        // to java on the PATH.
        val java = ProcessHandle.current().info().command().orElse("java")
        val p = ProcessBuilder(java, "stubs/licence-server/LicenceServer.java", "0")
            .directory(File(System.getProperty("user.dir")))
            .redirectErrorStream(true)
            .start()
        // readLine blocks until the child prints. Because stderr is merged, a startup error line
        // is read here too.
        val line = p.inputStream.bufferedReader().readLine() ?: error("licence server stand-in did not start")
        System.setProperty(LicenseServerUrls.PROPERTY, line.substringAfter("listening on ").trim())
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        process = p
    }
}
