/*
 * Builds the settings dialog: a grid with one text field for each property of the Configuration
 * object that holds a Configuration.Value, above a two-column tree of the AppSettings groups.
 * Edits in the tree go straight into the settings through SettingValueCell. apply writes the
 * changed text fields back into their Values and saves AppSettings. The hidden handler also runs
 * after OK, so apply must save before the window closes, or the reload would discard the edits.
 */
package unnamed

import com.alravia.dbschema.config.system.Configuration
import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.TextField
import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.scene.control.TreeItem
import javafx.scene.control.TreeTableCell
import javafx.scene.control.TreeTableColumn
import javafx.scene.control.TreeTableView
import javafx.scene.layout.GridPane
import javafx.scene.layout.VBox
import kotlin.reflect.full.memberProperties

/** The pages of the settings dialog. */
enum class SettingsPage { SETTINGS }

/**
 * The program's settings (Configuration), one field each, the given one focused, and the settings
 * tree (AppSettings) below; OK stores them.
 */
class SettingsDialog(scene: Scene, private val page: SettingsPage, private val focus: Configuration.Value?) : BaseDialog(scene.window) {
    /**
     * Each field starts with its Value's text, or empty when that is null; associate keeps the
     * order of memberProperties, which sets the row order.
     */
    private val fields = Configuration::class.memberProperties
        .mapNotNull { p -> (p.get(Configuration) as? Configuration.Value)?.let { p.name to it } }
        .associate { (name, value) -> name to (value to TextField(value.getValue() ?: "")) }

    init {
        // Cancel or close drops what was changed in the settings tree.
        setOnHidden { AppSettings.reload() }
    }

    override fun createContentPane() = VBox(10.0, GridPane().withGridPadding(10.0).withGridGaps(10.0, 8.0).withColumns("-2,-1").apply {
        // The row index puts the name in column 0 and the field in column 1.
        fields.entries.forEachIndexed { row, (name, field) ->
            addNode(rx.createLabel(name), "0,$row,r,c").addNode(field.second, "1,$row,f,c")
            // The check compares identity, so only the Value passed as focus matches, and a null
            // focus matches none. runLater delays the focus request until later work on the FX
            // thread.
            if (field.first === focus) Platform.runLater { field.second.requestFocus() }
        }
    }, settingsTree())

    /** The settings tree (AppSettings): one row a setting under its group, named and described from this dialog's texts. */
    private fun settingsTree() = TreeTableView(TreeItem<Setting>(AppSettings)).apply {
        // With the root hidden, the groups appear as the top rows.
        isShowRoot = false
        id = "settingsTree"
        for (group in AppSettings.settings()) {
            // Each group is cast to HeaderItem to list its settings, so any top-level entry of
            // AppSettings must be one.
            root.children += TreeItem(labelled(group)).apply {
                isExpanded = true
                (group as HeaderItem).settings().forEach { children += TreeItem(labelled(it)) }
            }
        }
        @Suppress("UNCHECKED_CAST")
        columns += TreeTableColumn<Setting, Setting>(rx.text("settingName")).apply {
            // Both columns hand the cell the row's Setting itself; the cell factory decides what
            // to show for it.
            setCellValueFactory { ReadOnlyObjectWrapper(it.value.value) }
            setCellFactory { TreeItemCell(true) as TreeTableCell<Setting, Setting> }
            prefWidth = 380.0
        }
        columns += TreeTableColumn<Setting, Setting>(rx.text("settingValue")).apply {
            setCellValueFactory { ReadOnlyObjectWrapper(it.value.value) }
            setCellFactory { SettingValueCell() }
            prefWidth = 260.0
        }
        prefHeight = 360.0
    }

    /**
     * This changes the setting itself and returns it, so the name and description stay on the
     * AppSettings object after the dialog closes.
     */
    private fun labelled(setting: Setting) = setting.apply {
        name = rx.text(key)
        description = rx.getString("$key.description")
    }

    override fun apply(): DialogResult {
        // Only fields whose text differs are written, and blank text is stored as null. For
        // example, "  " against a null value differs from "", so setValue(null) runs.
        fields.values.forEach { (value, field) ->
            if (field.text != (value.getValue() ?: "")) value.setValue(field.text.ifBlank { null })
        }
        AppSettings.save()
        return DialogResult.CLOSE
    }
}
