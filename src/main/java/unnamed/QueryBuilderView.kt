package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Table
import javafx.scene.Node
import javafx.scene.control.Alert
import javafx.scene.control.Button
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.ScrollPane
import javafx.scene.control.TextArea
import javafx.scene.input.TransferMode
import javafx.scene.layout.BorderPane
import javafx.scene.layout.VBox

/**
 * The query builder of one query: its tables on a canvas (tables dragged from the project tree join
 * those there along the foreign keys between them), a tick box a column, and the SQL the query
 * makes, which Execute runs in the SQL editor.
 */
class QueryBuilderView(val workspace: Workspace2, val query: DiagramModel) : BorderPane(), Dockable2 {

    val view = DiffTreeView(query)
    val columns = VBox(4.0)
    val sql = TextArea().apply { isEditable = false; prefRowCount = 5 }

    init {
        id = query.name
        center = ScrollPane(view).apply { isFitToWidth = true; isFitToHeight = true }
        left = ScrollPane(columns.withVBoxPadding())
        bottom = VBox(4.0, sql, Button(workspace.messages().text("executeQuery")).apply { setOnAction { execute() } }).withVBoxPadding()
        view.setOnDragOver { if (it.dragboard.hasContent(DiffClipboard.dataFormat)) it.acceptTransferModes(*TransferMode.COPY_OR_MOVE) }
        view.setOnDragDropped { event ->
            if (event.dragboard.hasContent(DiffClipboard.dataFormat)) {
                add(DiffClipboard.units.filterIsInstance<TableEntity>())
                event.isDropCompleted = true
                event.consume()
            }
        }
        update()
    }

    /** Puts the tables on the query, each joined to those already there along the foreign keys between them. */
    fun add(tables: List<TableEntity>) {
        for (table in tables) {
            val others = query.units()
            if (others.any { it.entity === table }) continue
            val unit = query.unitFor(table)
            (table as? Table)?.foreignKeys?.filter { fk -> others.any { it.entity === fk.targetEntity } }?.forEach { unit.linkTo(it) }
            others.forEach { other -> (other.entity as? Table)?.foreignKeys?.filter { it.targetEntity === table }?.forEach { other.linkTo(it) } }
        }
        query.refresh()
        DrawingRouter.route(query)
        update()
    }

    /** The tick boxes of the columns, table by table, and the SQL. */
    fun update() {
        columns.children.setAll(query.units().flatMap { unit ->
            listOf<Node>(Label(unit.toString())) + unit.columnItems().map { column ->
                CheckBox(column.name).apply {
                    isMnemonicParsing = false
                    isSelected = column.isTicked()
                    selectedProperty().addListener { _, _, ticked ->
                        column.setTicked(ticked)
                        sql.text = sql()
                    }
                }
            }
        })
        sql.text = sql()
        view.requestLayout()
        view.paint()
    }

    fun sql(): String = Dbms.get(query.diagram.project.dbId).getScriptGenerator(query.units()).generate(StatementType.SELECT)

    /** Runs the query in the SQL editor of the project's connection. */
    fun execute() {
        val editor = try {
            workspace.currentTab()
        } catch (e: IllegalStateException) {
            return Alert(Alert.AlertType.ERROR, e.message).show()
        }
        editor.editor().setText(sql())
        editor.execute()
    }

    override fun getSide(): DockSide = DockSide.CENTER

    override fun getContent(): Node = this

    override fun getHeader(): Node = IconSet.instance.tableIcon().toNode()

    override fun getLeafId(): String = "Query Builder"

    override fun isFloatable(): Boolean = true

    override fun isClosable(): Boolean = true
}
