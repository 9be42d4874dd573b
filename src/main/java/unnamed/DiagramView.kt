package unnamed

import com.alravia.dbschema.schema.Diagram
import javafx.scene.Node
import javafx.scene.input.TransferMode
import javafx.scene.layout.BorderPane
import javafx.scene.layout.Region

/**
 * The dockable of one diagram in the project window: the diagram's canvas.
 */
class DiagramView(val diagram: Diagram) : BorderPane(), Dockable2 {

    val view = DiffTreeView(diagram)

    init {
        id = diagram.name
        DrawingRouter.route(diagram)
        // Stretched to the viewport, but never below the drawing's extent, so the pane scrolls to every depict.
        view.minWidth = Region.USE_PREF_SIZE
        view.minHeight = Region.USE_PREF_SIZE
        center = ScrollPaneHolder(view).apply {
            isFitToWidth = true
            isFitToHeight = true
        }
        // Tables dragged from the project tree land where they are dropped, in the group there if any.
        view.setOnDragOver { if (it.dragboard.hasContent(DiffClipboard.dataFormat)) it.acceptTransferModes(*TransferMode.COPY_OR_MOVE) }
        view.setOnDragDropped { event ->
            if (!event.dragboard.hasContent(DiffClipboard.dataFormat)) return@setOnDragDropped
            val zoom = view.zoomLevel()
            DiffClipboard.units.filterIsInstance<TableEntity>().forEachIndexed { i, table ->
                val depict = diagram.attach(table)
                depict.position.setPosition(event.x / zoom + i * 20, event.y / zoom + i * 20)
                val group = diagram.groups.lastOrNull { it.position.containsPoint(event.x / zoom, event.y / zoom) }
                // Dropped where no group is, a table of a group leaves it.
                if (group != null) UnitContextMenu.joinGroup(group, depict) else { depict.group?.depicts?.remove(depict); depict.group = null }
            }
            DrawingRouter.route(diagram)
            view.requestLayout()
            view.paint()
            event.isDropCompleted = true
            event.consume()
        }
    }

    /** Routes the diagram's lines again, for the model as it is now. */
    fun update() {
        DrawingRouter.route(diagram)
        view.requestLayout()
    }

    fun redraw() = view.paint()

    override fun getSide(): DockSide = DockSide.CENTER

    override fun getContent(): Node = this

    override fun getHeader(): Node = AppContext.foreignKeyIcon().graphic()

    override fun getLeafId(): String = "Diagrams"

    override fun isFloatable(): Boolean = true

    override fun isClosable(): Boolean = true
}
