package unnamed

import java.io.File

import java.util.Locale

object AppEnvironment {
    /** The folder the program was started in. */
    @JvmStatic
    val cwd: File
        get() = File(System.getProperty("user.dir"))

    /** The language tag of the texts: the preference "locale", else the system's. */
    @JvmStatic
    fun getLocaleTag(): String = PreferenceStore.getString("locale") ?: Locale.getDefault().toLanguageTag()

    /** Window buttons as icons on the left, as on macOS. */
    @JvmStatic
    fun useIconControls(): Boolean = AppPaths.hostOs() == "mac"
}
