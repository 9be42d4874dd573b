/*
 * Builds the project tree's context menu from the current selection and carries out its actions.
 * fill clears the menu and adds only the items that fit the first selected unit and the whole
 * selection. It wraps each item's action so the project and the unit tree refresh after it runs.
 * askName, addToGroup and joinGroup serve those actions, refuseEmptyName is shared with
 * NewColumnDialog, and configure sets up how a column combo box shows its items.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.Depict
import com.alravia.dbschema.diagram.model.Group
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Diagram
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import javafx.scene.control.Alert
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.control.ContextMenu
import javafx.scene.control.Label
import javafx.scene.control.MenuItem
import javafx.scene.control.TextField
import javafx.scene.layout.VBox
import javafx.util.StringConverter

/**
 * The project tree's context menu: it edits the model of the selected units (new tables and columns,
 * primary and foreign keys, deletion) and puts tables on the diagram in front.
 */
object UnitContextMenu {

    fun fill(workspace: Workspace2, diagram: Diagram?, menu: ContextMenu, units: List<TreeUnit>) {
        val rx = workspace.messages()
        // Every action is followed by a refresh of the project and of the unit tree, even when the
        // action did nothing, as when the name dialog was cancelled.
        fun item(key: String, action: () -> Unit) = MenuItem(rx.text(key)).also { item ->
            item.setOnAction {
                action()
                workspace.project().refresh()
                workspace.getUnitTree().refresh()
            }
            menu.items.add(item)
        }
        menu.items.clear()
        val unit = units.firstOrNull()
        // The schema is the first unit if it is a Schema, otherwise what ColumnPolicy.schemaOf
        // gives for it; it is dropped when a table or column comes first, so "newTable" is not
        // offered there.
        val schema = unit as? Schema ?: ColumnPolicy.schemaOf(unit).takeIf { unit !is Table && unit !is Column }
        // A cancelled dialog or an empty name creates no table.
        schema?.let { item("newTable") { askName(workspace, "Table")?.let { name -> schema.createTable(name) } } }
        if (schema != null && workspace.connector() != null) item("detectVirtualKeys") { ReverseEngineerView(workspace).detect() }
        val table = unit as? Table
        if (table != null) {
            item("addColumn") { NewColumnDialog(workspace, table).showDialog() }
            // The first unit decides which items appear, but these actions apply to every selected
            // table.
            val tables = units.filterIsInstance<Table>()
            item("addToDiagram") {
                // With no diagram in front, a new diagram named "Diagram" is created and then
                // opened.
                val target = diagram ?: workspace.project().createDiagram("Diagram")
                tables.forEach { target.attach(it) }
                DepictRelationBuilder(target.depicts, SizeMode.NORMAL).linkOrphans()
                workspace.openDiagram(target)
            }
            if (diagram != null) item("addToGroup") { addToGroup(workspace, diagram, tables) }
            item("queryBuilder") {
                val query = (diagram ?: workspace.project().createDiagram("Diagram")).createQuery("Query")
                workspace.openQuery(query).add(tables)
            }
            if (workspace.connector() != null) item("generateData") { workspace.messages().runTask(GenerateDataTask(workspace, tables)) }
        }
        val columns = units.filterIsInstance<Column>()
        // The key items appear only when every selected column belongs to the same entity and that
        // entity is a table.
        if (columns.isNotEmpty() && columns.all { it.entity === columns[0].entity } && columns[0].entity is Table) {
            val owner = columns[0].entity as Table
            item("primaryKey") {
                // The existing primary key is removed and replaced; the new index is named after
                // the first column, and every selected column is made mandatory.
                owner.primaryKey?.let { owner.indexes.remove(it) }
                owner.createIndex(ObjectNameGenerator(owner.schema).defaultIndexName(owner, IndexType.PRIMARY_KEY, columns[0])).apply { type = IndexType.PRIMARY_KEY; columns.forEach { it.isMandatory = true; addColumn(it) } }
            }
            item("newForeignKey") {
                // The targets offered are the primary-key columns of every other table in every
                // schema, so a table without a primary key offers none; the relation pairs only
                // the first selected column with the chosen target.
                val targets = ArrayList(workspace.project().schemas.flatMap { it.tables }.filter { it !== owner }.flatMap { it.primaryKey?.columns ?: listOf() })
                (ColumnDialog(workspace.dialogHost(), workspace.window, targets).showDialog() as Column?)?.let { target ->
                    val targetTable = target.entity
                    owner.createRelation(ObjectNameGenerator(owner.schema).defaultForeignKeyName(owner, targetTable, columns[0]), targetTable).addColumns(columns[0], target)
                }
            }
        }
        (unit as? LoadingTableRow)?.takeIf { it !is WaitingTableRow && workspace.connector != null }?.let { row ->
            item("generateScript") {
                // The session opens on the calling thread before the task starts, and both the
                // success and the failure handler close it.
                val session = workspace.connector!!.startEnvoy("Generate Script")
                val task = GenerateScriptTask(row, session, workspace)
                // the handler runs before the task's succeeded() gives the row its text
                task.setOnSucceeded { session.close(); javafx.application.Platform.runLater { workspace.currentTab().editor().setText(row.script.orEmpty()) } }
                task.setOnFailed { session.close() }
                // A daemon thread does not keep the JVM running at exit.
                Thread(task, "Generate Script").apply { isDaemon = true }.start()
            }
        }
        if (units.isNotEmpty() && units.all { it is AbstractUnit && it !is Schema }) {
            // Offered only when every selected unit is an AbstractUnit and none is a schema.
            item("deleteUnit") { units.forEach { it.markForDeletion() } }
        }
    }

    /**
     * Returns null when the dialog is cancelled, and also when the trimmed text is empty, after
     * showing the error; otherwise it returns the trimmed name.
     */
    private fun askName(workspace: Workspace2, proposed: String): String? {
        val dialog = TextInputDialog(workspace.window, proposed)
        workspace.messages().register("unitName", dialog)
        if (dialog.showDialog() == null) return null
        return dialog.text.trim().ifEmpty { null.also { refuseEmptyName(workspace.messages()) } }
    }

    private fun addToGroup(workspace: Workspace2, diagram: Diagram, tables: List<Table>) {
        val name = askName(workspace, "Group") ?: return
        // Tables not yet on the diagram are attached first; mapNotNull drops any table for which
        // attach gives null.
        val depicts = tables.mapNotNull { diagram.getDepictFor(it) ?: diagram.attach(it) }
        // A group with the same name is reused; a new one frames the depicts 20 left, 30 above and
        // 20 right and below. Example: one table at (100,200) of size 150x80 gives a group at
        // (80,170) of size 190x130.
        val group = diagram.groups.firstOrNull { it.name == name } ?: Group(name, DoubleRect(depicts.minOf { it.position.rectX } - 20, depicts.minOf { it.position.rectY } - 30,
            depicts.maxOf { it.position.rectX + it.position.rectWidth } - depicts.minOf { it.position.rectX } + 40,
            depicts.maxOf { it.position.rectY + it.position.rectHeight } - depicts.minOf { it.position.rectY } + 50), null).also { diagram.groups.add(it) }
        depicts.forEach { joinGroup(group, it) }
        DepictRelationBuilder(diagram.depicts, SizeMode.NORMAL).linkOrphans()
        workspace.openDiagram(diagram)
    }

    /** Moves the depict into the group, the group growing to hold it. */
    fun joinGroup(group: Group, depict: Depict) {
        // Leaving the old group first keeps a depict in one group only.
        depict.group?.depicts?.remove(depict)
        depict.group = group
        group.depicts.add(depict)
        val p = depict.position
        val g = group.position
        // The group only grows, keeping margins of 20 left, right and below and 30 above. Example:
        // group (80,170,190,130) and depict (300,180,100,60) give (80,150,340,150).
        val x = minOf(g.rectX, p.rectX - 20)
        val y = minOf(g.rectY, p.rectY - 30)
        g.setBounds(x, y, maxOf(g.rectX + g.rectWidth, p.rectX + p.rectWidth + 20) - x, maxOf(g.rectY + g.rectHeight, p.rectY + p.rectHeight + 20) - y)
    }

    fun refuseEmptyName(rx: MessageBundle) {
        Alert(Alert.AlertType.ERROR, rx.text("emptyName")).apply { headerText = null }.show()
    }
}

/** The column box of a dialog: its items shown as table.column. */
internal fun configure(box: ComboBox<Column>) {
    box.maxWidth = Double.MAX_VALUE
    box.converter = object : StringConverter<Column>() {
        // fromString maps text back by matching it against the display of each item, so text that
        // matches none gives null.
        override fun toString(column: Column?): String = column?.let { it.entity.name + "." + it.nameWithPath } ?: ""
        override fun fromString(text: String?): Column? = box.items.firstOrNull { toString(it) == text }
    }
}

/**
 * A new column of a table: its name, type, length (for a type that takes one, as varchar) and whether it is mandatory. OK with an empty name is
 * refused with the program's message and the dialog stays open.
 */
internal class NewColumnDialog(private val workspace: Workspace2, private val table: Table) : BaseDialog(workspace.window) {
    /**
     * The dialog's inputs are read only when OK calls apply.
     */
    val nameField = TextField()
    val typeBox = ComboBox<String>()
    val lengthField = TextField().apply { promptText = workspace.messages().text("columnLength") }
    val mandatoryBox = CheckBox("Mandatory")

    init {
        workspace.messages().register("addColumn", this)
        val types = DbmsTypes.forDbms(workspace.project().dbId)
        // The names come from the project's DBMS type list, so each offered name is how that DBMS
        // writes the type; the box is editable, and a typed name is looked up the same way in
        // apply.
        typeBox.items.addAll(listOf("integer", "bigint", "varchar", "text", "numeric", "date", "timestamp", "boolean").map { types.getType(it).name })
        typeBox.value = typeBox.items.first()
        typeBox.isEditable = true
    }

    override fun createContentPane() = VBox(Label(workspace.messages().text("unitName")), nameField, typeBox, lengthField, mandatoryBox).withVBoxSpacing().withVBoxPadding()

    override fun apply(): DialogResult {
        val name = nameField.text.trim()
        if (name.isEmpty()) {
            UnitContextMenu.refuseEmptyName(workspace.messages())
            // DO_NOT_CLOSE keeps the dialog open with its inputs, so the name can be corrected.
            return DialogResult.DO_NOT_CLOSE
        }
        val column = table.createColumn(name, DbmsTypes.forDbms(workspace.project().dbId).getType(typeBox.value))
        column.isMandatory = mandatoryBox.isSelected
        // "length,decimals" for the types that have decimals, as the type is written
        val size = lengthField.text.split(',').map { it.trim().toIntOrNull() }
        // Example: "10,2" sets length 10 and decimals 2, while an empty or non-numeric part leaves
        // that value as the new column has it.
        size[0]?.let { column.length = it }
        size.getOrNull(1)?.let { column.decimal = it }
        return DialogResult.CLOSE
    }
}
