package unnamed

import com.alravia.dbschema.schema.Connector
import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.input.DragEvent
import javafx.scene.layout.BorderPane
import javafx.scene.layout.Pane

/**
 * The browse canvas of a relational data browse: tables dragged from the project tree onto it become
 * panels that show their rows, all read through one session on the project's connection.
 */
class ConnectorOwner(val workspace: Workspace2, private val diagram: BrowseDiagram) : BorderPane(), Dockable2 {
    private val pane = Pane()
    private val canvas = ScrollPaneHolder(pane)
    private val context = SchemaConnectorProvider(this, workspace)

    init {
        id = diagram.name
        pane.isPickOnBounds = true
        canvas.isFitToWidth = true
        canvas.isFitToHeight = true
        center = canvas
        pane.onDragOver = DragOverHandler3(this) as EventHandler<in DragEvent>
        pane.onDragDropped = DragDropHandler3(this) as EventHandler<in DragEvent>
        diagram.nodes.forEach { attach(this, it) }
    }

    fun getSchemaConnector(): Connector? = workspace.connector

    fun getDiagram(): BrowseDiagram = diagram

    fun getCanvas(): ScrollPaneHolder = canvas

    override fun getSide(): DockSide = DockSide.CENTER
    override fun getContent(): Node = this
    override fun getHeader(): Node = Icons.tree().graphic()
    override fun getLeafId(): String = "Browse"
    override fun isFloatable(): Boolean = true
    override fun isClosable(): Boolean = true

    companion object {
        /** Puts the table's data browser on the canvas, in a panel at the table's place. */
        @JvmStatic
        fun attach(owner: ConnectorOwner, node: BrowseTableNode): RecordPanel {
            val panel = RecordPanel(owner.workspace, node, owner.context)
            val frame = DraggablePanel(node.alias ?: node.entity().name, panel)
            frame.relocate(node.x(), node.y())
            frame.setPrefSize(if (node.width() > 0) node.width() else 560.0, if (node.height() > 0) node.height() else 300.0)
            frame.onPositionChanged = { node.setPosition(frame.layoutX.toInt(), frame.layoutY.toInt()) }
            owner.pane.children.add(frame)
            return panel
        }
    }
}
