package unnamed

import javafx.scene.control.ListView
import javafx.util.Callback

/** The object types of the editor's database, one ObjectTypeCell each. */
class ObjectTypePanel(private val editor: SceneUnit) : ListView<ObjectType>() {
    init {
        items.setAll(*ObjectType.values())
        cellFactory = Callback { ObjectTypeCell(this) }
    }

    companion object {
        @JvmStatic
        fun getEditor(panel: ObjectTypePanel): SceneUnit = panel.editor
    }
}
