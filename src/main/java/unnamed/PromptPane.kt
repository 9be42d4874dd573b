package unnamed

import javafx.concurrent.Task
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.PasswordField
import javafx.scene.control.TextField
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.Priority

/**
 * Edits the settings of one settings file, a row each: the key hidden, the model chosen from the list the
 * provider gives (fetched when the list opens), the others as text. Edits go into the settings at once;
 * saving them is the owner's.
 */
class PromptPane(config: DebugConfig, private val readOnly: Boolean) : GridPane() {
    private val rx = MessageBundle(PromptPane::class, this)

    init {
        hgap = 8.0
        vgap = 8.0
        columnConstraints.addAll(ColumnConstraints(), ColumnConstraints().apply { hgrow = Priority.ALWAYS })
        setConfig(config)
    }

    fun setConfig(config: DebugConfig) {
        children.clear()
        config.settings().forEachIndexed { row, setting ->
            val field: javafx.scene.control.Control = when {
                setting is StringPreference && setting.key == "model" -> modelChooser(setting)
                setting.key == "apiKey" -> PasswordField()
                else -> TextField()
            }
            if (field is TextField) {
                field.text = setting.getRawValue()?.toString().orEmpty()
                field.textProperty().addListener { _, _, text -> setting.setRawValue(if (setting is DoubleSetting) text.toDoubleOrNull() ?: 0.0 else text.ifBlank { null }) }
            }
            field.isDisable = readOnly
            field.maxWidth = Double.MAX_VALUE
            addRow(row, Label(rx.text(setting.key)), field)
        }
    }

    private fun modelChooser(setting: StringPreference): ComboBox<String> = ComboBox<String>().apply box@{
        isEditable = true
        value = setting.effectiveValue
        valueProperty().addListener { _, _, model -> setting.setValue(model?.ifBlank { null }) }
        setOnShowing {
            if (items.isNotEmpty()) return@setOnShowing
            setting.cache().invalidate()
            val models = object : Task<List<String>>() {
                override fun call() = setting.cache().get().map { it.toString() }
                override fun succeeded() {
                    val chosen = setting.effectiveValue
                    this@box.items.setAll(get())
                    this@box.value = chosen
                    // The list opened empty: open it again at the size of the models.
                    if (this@box.isShowing) {
                        this@box.hide()
                        this@box.show()
                    }
                }
            }
            rx.runTask(models)
        }
    }
}
