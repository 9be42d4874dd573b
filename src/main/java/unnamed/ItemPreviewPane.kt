package unnamed

import javafx.geometry.Pos
import javafx.scene.Scene
import javafx.scene.control.Label
import javafx.scene.layout.HBox

/** An item of a profile shown in a row: its title, when given, then the control that edits it. */
class ItemPreviewPane(scene: Scene, item: ListItem2, disabled: Boolean, spacing: Int, title: String?) : HBox() {
    init {
        this.spacing = spacing.toDouble()
        alignment = Pos.CENTER_LEFT
        if (title != null) children.add(Label(title))
        ControlFactory.createControl(scene, item)?.let { children.add(it) }
        isDisable = disabled
    }
}
