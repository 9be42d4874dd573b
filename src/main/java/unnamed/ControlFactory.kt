package unnamed

import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.Label

/** The control that edits a ListItem2: a text field for a value, a radio box for a choice with options. */
object ControlFactory {
    @JvmStatic
    fun createControl(scene: Scene, item: ListItem2): Node? = when {
        item.valueProperty() != null -> ValidatedTextField(item)
        item.groupOwner() != null || item.children().isNotEmpty() -> ToggleItemBox(scene, item)
        else -> Label(item.label())
    }
}
