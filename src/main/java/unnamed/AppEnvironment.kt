package unnamed

import java.util.Locale

object AppEnvironment {
    /** The language tag of the texts: the preference "locale", else the system's. */
    @JvmStatic
    fun getLocaleTag(): String = PreferenceStore.getString("locale") ?: Locale.getDefault().toLanguageTag()

    /** Window buttons as icons on the left, as on macOS. */
    @JvmStatic
    fun useIconControls(): Boolean = AppPaths.hostOs() == "mac"
}
