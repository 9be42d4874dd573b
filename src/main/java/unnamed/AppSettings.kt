/*
 * Builds a tree of three headers, each the parent of the settings below it. Each setting is
 * created with its header as parent, registered through child(), and given its starting value in
 * apply. Kotlin runs an object's initializers in the order they are written, so the file is
 * attached only after every setting is in the tree.
 */
package unnamed

import javafx.scene.paint.Color

/**
 * The program's own settings tree, kept in `settings.properties` of the config folder. The
 * settings dialog shows it (TreeItemCell) and saves it on OK.
 */
object AppSettings : DebugConfig(AppSettings::class.java, "settings", false) {
    @JvmStatic val general = child(HeaderItem(this, "general"))
    @JvmStatic val alwaysShowUsageTips = general.child(BooleanSetting(general, "alwaysShowUsageTips")).apply { value = true }
    @JvmStatic val fontFamily = general.child(SimpleStringPreference(general, "fontFamily")).apply { withDefault(DefaultFonts.uiFontFamily()) }
    /**
     * The enum's constants and their names are passed as two lists in the same order.
     */
    @JvmStatic val nameCase = general.child(ChoiceSetting(general, "nameCase", CaseStyle::class.java, CaseStyle.values().toList(), CaseStyle.values().map { it.name }))
    @JvmStatic val dateFormat = general.child(DateFormatSetting(general, "dateFormat")).apply { pattern = "yyyy-MM-dd HH:mm:ss" }

    @JvmStatic val files = child(HeaderItem(this, "files"))
    @JvmStatic val defaultPolicy = files.child(DefaultPolicy())
    @JvmStatic val ignoredSchemas = files.child(StringListSetting(files, "ignoredSchemas"))

    @JvmStatic val appearance = child(HeaderItem(this, "appearance"))
    /**
     * The starting color also becomes the default.
     */
    @JvmStatic val highlightColor = appearance.child(ColorSetting(appearance, "highlightColor")).apply { value = Color.web("#3c7fb1"); defaultValue = value }

    init {
        attachFile(AppPaths.configDir().resolve("settings.properties"))
    }
}
