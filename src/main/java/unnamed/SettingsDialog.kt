package unnamed

import com.alravia.dbschema.config.system.Configuration
import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane
import kotlin.reflect.full.memberProperties

/** The pages of the settings dialog. */
enum class SettingsPage { SETTINGS }

/**
 * The program's settings (Configuration), one field each, the given one focused; OK stores them.
 */
class SettingsDialog(scene: Scene, private val page: SettingsPage, private val focus: Configuration.Value?) : BaseDialog(scene.window) {
    private val fields = Configuration::class.memberProperties
        .mapNotNull { p -> (p.get(Configuration) as? Configuration.Value)?.let { p.name to it } }
        .associate { (name, value) -> name to (value to TextField(value.getValue() ?: "")) }

    override fun createContentPane() = GridPane().withGridPadding(10.0).withGridGaps(10.0, 8.0).withColumns("-2,-1").apply {
        fields.entries.forEachIndexed { row, (name, field) ->
            addNode(rx.createLabel(name), "0,$row,r,c").addNode(field.second, "1,$row,f,c")
            if (field.first === focus) Platform.runLater { field.second.requestFocus() }
        }
    }

    override fun apply(): DialogResult {
        fields.values.forEach { (value, field) ->
            if (field.text != (value.getValue() ?: "")) value.setValue(field.text.ifBlank { null })
        }
        return DialogResult.CLOSE
    }
}
