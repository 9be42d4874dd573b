/*
 * Shows a tree unit's comment in a wrapping text area and saves it back on apply. In read-only
 * mode the area cannot be edited and only a Close button appears.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.TextArea

/**
 * Edits the comment of a unit; read only when the unit may not change.
 */
class AnnotationDialog(owner: Scene, private val unit: TreeUnit, private val readOnly: Boolean) : BaseDialog(owner.window) {

    private val text = TextArea(unit.comment).apply {
        isWrapText = true
        isEditable = !readOnly
        prefRowCount = 8
    }

    override fun createContentPane(): Node = text

    /**
     * Read-only mode offers only Close, so apply is never offered to change the unit.
     */
    override fun createButtons() {
        if (readOnly) addCloseButton() else super.createButtons()
    }

    /**
     * Blank or whitespace-only text stores null, which clears the comment. The cast requires the
     * unit to be an AbstractUnit and throws otherwise.
     */
    override fun apply(): DialogResult {
        (unit as AbstractUnit).comment = text.text.ifBlank { null }
        return DialogResult.CLOSE
    }
}
