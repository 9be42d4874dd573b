/*
 * Caches JavaFX fonts per Choice, loading each one once from a file path or class-path resource
 * and falling back to the platform default font when loading fails. Other sizes are built from the
 * loaded font's family name and kept in a second map keyed by choice and size.
 */
package unnamed

import java.io.InputStream
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import javafx.scene.text.Font
import kotlin.jvm.JvmStatic
import org.apache.logging.log4j.LogManager

object FontCache {
    private val logger = LogWrapper(LogManager.getLogger(javaClass.name.replace("\$Companion", "")))

    private val fontCache = ConcurrentHashMap<Choice, Font>()
    private val sizedFontCache = ConcurrentHashMap<FontKey, Font>()

    @JvmStatic
    fun getFont(family: FontFamily, size: Double): Font {
        val key = FontKey(family.choice, size)

        // Get default font by path.
        val defaultFont = fontCache[family.choice] ?: run {
            // The first requested size fixes the cached size: after a first call at 12, a call at
            // 14 builds a separate font.
            val font = loadFont(key)
            // putIfAbsent returns any font another thread stored first, so concurrent callers
            // share one instance.
            fontCache.putIfAbsent(family.choice, font) ?: font
        }

        // If the requested size matches the loaded default, return immediately.
        if (defaultFont.size == size) return defaultFont

        // Otherwise, get or create a font with the exact same family name but new size.
        return sizedFontCache[key] ?: run {
            val sizedFont = Font(defaultFont.family, size)
            sizedFontCache.putIfAbsent(key, sizedFont) ?: sizedFont
        }
    }

    private fun loadFont(key: FontKey): Font =
        try {
            key.choice.openStream().use { stream ->
                Font.loadFont(stream, key.size)
            }
        } catch (e: Exception) {
            logger.d(e) { errorMessage(key) }
            // The fallback is cached too, so a failed load is not retried.
            Font.getDefault()
        }

    private fun errorMessage(key: FontKey) = "error loading font [$key]"

    /** The underlying [InputStream] of [this]. */
    private fun Choice.openStream(): InputStream =
        when (this) {
            is FilesystemFontPath -> Files.newInputStream(path)
            is ResourceFontPath -> {
                val classLoader = Thread.currentThread().contextClassLoader
                classLoader.getResourceAsStream(path)
            }
        }
}
