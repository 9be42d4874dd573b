package unnamed

import com.alravia.dbschema.schema.Diagram
import javafx.scene.Node
import javafx.scene.control.ScrollPane
import javafx.scene.layout.BorderPane

/**
 * The dockable of one diagram in the project window: the diagram's canvas.
 */
class DiagramView(val diagram: Diagram) : BorderPane(), Dockable2 {

    val view = DiffTreeView(diagram)

    init {
        id = diagram.name
        center = ScrollPane(view).apply {
            isFitToWidth = true
            isFitToHeight = true
        }
    }

    override fun getSide(): DockSide = DockSide.CENTER

    override fun getContent(): Node = this

    override fun getHeader(): Node = AppContext.foreignKeyIcon().graphic()

    override fun getTitle(): String = "Diagrams"

    override fun isFloatable(): Boolean = true

    override fun isClosable(): Boolean = true
}
