package unnamed

import javafx.scene.Node
import javafx.scene.layout.StackPane

/** A cell whose root a primary click marks or unmarks as selected (SelectionToggleHandler). */
class SelectableCell(content: Node) {
    private val root = StackPane(content)

    init {
        @Suppress("UNCHECKED_CAST")
        root.onMousePressed = SelectionToggleHandler(this) as javafx.event.EventHandler<javafx.scene.input.MouseEvent>
    }

    companion object {
        @JvmStatic
        fun getRoot(cell: SelectableCell): Node = cell.root
    }
}
