package unnamed

/**
 * The look of the program: each theme is a stylesheet over the common one.
 */
enum class ThemeManager(val isDark: Boolean) {
    Classic(false),
    Dark(true),
    Moonlight(true),
    Architect(false);

    /** The stylesheets of the theme, for a scene or dialog. */
    fun stylesheets(): List<String> = listOf("themes/base.css", "themes/${name.lowercase()}.css").map {
        ThemeManager::class.java.getResource(it)!!.toExternalForm()
    }

    companion object {
        private val current: ThemeManager by lazy { ThemeSettings.loadTheme() }

        /** The theme chosen in the preferences. */
        @JvmStatic
        fun get(): ThemeManager = current

        @JvmStatic
        fun defaultThemeName(): String = Dark.name
    }
}
