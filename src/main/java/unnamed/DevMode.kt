package unnamed

/**
 * Development mode: the resources carry the development readme, and text bundles are plain
 * `.properties`.
 */
object DevMode {
    @JvmStatic
    fun isDevReadmePresent(): Boolean = DevMode::class.java.getResource("/README.dev") != null
}
