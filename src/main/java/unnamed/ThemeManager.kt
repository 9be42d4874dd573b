package unnamed

import javafx.scene.image.Image
import javafx.scene.image.WritableImage
import javafx.scene.paint.Color

/**
 * The look of the program: each theme is a stylesheet over the common one.
 */
enum class ThemeManager(val isDark: Boolean, private val base: String, private val accent: String) {
    Classic(false, "#ececec", "#2a6fc9"),
    Dark(true, "#2b2d30", "#5a9cf0"),
    Moonlight(true, "#232a3b", "#8fb3ff"),
    Architect(false, "#f4f4f2", "#167a7a");

    /** The stylesheets of the theme, for a scene or dialog. */
    fun stylesheets(): List<String> = listOf("themes/base.css", "themes/${name.lowercase()}.css").map {
        ThemeManager::class.java.getResource(it)!!.toExternalForm()
    }

    fun getStylesheets(): List<String> = stylesheets()

    /** A swatch of the theme: its background with an accent bar. */
    fun getIcon(): Image = WritableImage(96, 64).also { image ->
        for (x in 0 until 96) for (y in 0 until 64) image.pixelWriter.setColor(x, y, Color.web(if (y in 44..51 && x in 12..83) accent else base))
    }

    /** Makes this the theme of the windows opened from now on, also at the next start. */
    fun apply() {
        PreferenceStore.setString("theme", name)
        current = this
    }

    companion object {
        private var current: ThemeManager? = null

        /** The theme chosen in the preferences. */
        @JvmStatic
        fun get(): ThemeManager = current ?: ThemeSettings.loadTheme().also { current = it }

        @JvmStatic
        fun getThemes(): List<ThemeManager> = entries

        @JvmStatic
        fun defaultThemeName(): String = Dark.name

        /** The companion, for `ThemeManager.instance.current()`. */
        val instance get() = this

        fun current(): ThemeManager = get()
    }
}
