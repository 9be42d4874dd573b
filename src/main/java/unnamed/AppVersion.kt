package unnamed

/** The program's version: the jar's Implementation-Version, else (run from classes) the build number. */
object AppVersion {
    @JvmStatic
    fun getVersion(): String = AppVersion::class.java.`package`?.implementationVersion ?: GitBuildInfoLoader.buildInfo.buildNumber.toString()
}
