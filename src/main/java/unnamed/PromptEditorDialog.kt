package unnamed

import com.alravia.dbschema.config.system.Configuration
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.TextArea

/**
 * Edits a long text setting, such as the system message sent first in every AI conversation.
 */
class PromptEditorDialog(scene: Scene, kind: ObjectKind, private val value: Configuration.Value) : BaseDialog(scene.window) {
    private val editor = TextArea(value.getValue().orEmpty()).apply {
        isWrapText = true
        prefRowCount = 12
    }

    override fun createContentPane(): Node = editor

    override fun apply(): DialogResult {
        value.setValue(editor.text.ifBlank { null })
        return DialogResult.CLOSE
    }
}
