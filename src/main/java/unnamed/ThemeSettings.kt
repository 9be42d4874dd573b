/*
 * Turns the stored theme preference, which is Dark when unset, into a ThemeManager value. Older
 * names are renamed first, and Classic is returned when no value matches.
 */
package unnamed

object ThemeSettings {

    fun loadTheme(): ThemeManager {
        return try {
            val storedName = Preferences.getString("theme", ThemeManager.Dark.toString())
            val normalized = when (storedName) {
                "Default", "Oxygen" -> "Architect"
                "Astral" -> "Dark"
                else -> storedName
            }
            ThemeManager.valueOf(normalized)
        } catch (ex: IllegalArgumentException) {
            ThemeManager.Classic
        }
    }

    fun defaultTheme(): String = ThemeManager.defaultThemeName()
}
