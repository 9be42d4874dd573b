package unnamed

/**
 * Where a font is loaded from: the disk or the classpath. (FontPath.java says the same as a Java sealed
 * interface, which Kotlin classes may not implement, so the font paths implement this one.)
 */
sealed interface Choice

/** A font in the program's resources. */
data class ResourceFontPath(val path: String) : Choice

/** A font choice at one size, the key of FontCache. */
data class FontKey(val choice: Choice, val size: Double)

/** The fonts the diagram draws its symbols with. */
enum class FontFamily(val choice: Choice) {
    MATERIAL_SYMBOL(ResourceFontPath("fonts/MaterialSymbols.ttf")),
}
