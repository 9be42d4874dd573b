package unnamed

import com.alravia.dbschema.schema.Table
import javafx.event.EventHandler
import javafx.scene.input.DragEvent

/** A cell of the project tree: a unit's icon and name, a folder's with its count. */
open class BaseTreeCell : EditableTreeCell() {

    /**
     * The project tree's drop handler: tables dropped on a schema other than their own are copied
     * into it (as the schema merge copies them).
     */
    internal class DragDropHandler2(private val cell: SchemaTreeCell, private val owner: UnitTree) : EventHandler<DragEvent> {
        override fun handle(event: DragEvent) {
            val schema = cell.schema ?: return
            if (!event.dragboard.hasContent(DiffClipboard.dataFormat)) return
            DiffClipboard.units.filterIsInstance<Table>().filter { it.schema !== schema }.forEach {
                object : SuperTableCopier() {}.copyTable(schema, it)
            }
            schema.project.refresh()
            owner.refresh()
            event.isDropCompleted = true
            event.consume()
        }
    }
}
