package unnamed

import java.io.File
import javafx.collections.FXCollections
import javafx.scene.Node
import javafx.scene.control.CheckBox
import javafx.scene.control.ColorPicker
import javafx.scene.control.ComboBox
import javafx.scene.control.TextField
import javafx.scene.control.TreeTableCell

/**
 * The value column of the settings tree: an editor that fits the kind of setting and writes into
 * the setting as it changes (the dialog saves or reloads the tree when it closes).
 */
class SettingValueCell : TreeTableCell<Setting, Setting>() {
    override fun updateItem(item: Setting?, empty: Boolean) {
        super.updateItem(item, empty)
        text = null
        graphic = if (empty || item == null || item is HeaderItem) null else editorFor(item)
    }

    private fun editorFor(setting: Setting): Node = when (setting) {
        is BooleanSetting -> CheckBox().apply {
            isSelected = setting.value
            selectedProperty().addListener { _, _, selected -> setting.value = selected }
        }
        is ChoiceSetting -> ComboBox(FXCollections.observableArrayList(setting.labels)).apply {
            selectionModel.select(setting.index)
            selectionModel.selectedIndexProperty().addListener { _, _, index -> setting.setIndex(index.toInt()) }
        }
        is ColorSetting -> ColorPicker(setting.value).apply { valueProperty().addListener { _, _, color -> setting.value = color } }
        else -> TextField(setting.getRawValue()?.toString() ?: "").apply {
            textProperty().addListener { _, _, text ->
                try {
                    setting.setRawValue(if (setting is FileSetting) text.takeIf { it.isNotBlank() }?.let(::File) else text)
                    styleClass.remove("error")
                } catch (e: IllegalArgumentException) {
                    // a date pattern that SimpleDateFormat refuses
                    if ("error" !in styleClass) styleClass += "error"
                }
            }
        }
    }
}
