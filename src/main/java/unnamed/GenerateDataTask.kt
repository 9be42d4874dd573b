package unnamed

import com.alravia.dbschema.schema.GeneratorTable
import com.alravia.dbschema.schema.Table
import javafx.concurrent.Task
import javafx.scene.control.Alert

/**
 * Fills tables of the connected database with generated rows, each table's row count of them:
 * a referenced table before the tables that reference it, so that their foreign keys take its keys.
 */
class GenerateDataTask(private val workspace: Workspace2, tables: List<Table>) : Task<List<GeneratorTable>>() {

    private val tables = tables.onEach { it.generatorOrder = depth(it, tables, mutableSetOf()) }
        .map { GeneratorTable(it) }.sortedWith(GeneratorOrderComparator() as Comparator<GeneratorTable>)

    /** How many of the chosen tables a table references, one behind the other. */
    private fun depth(table: Table, chosen: List<Table>, seen: MutableSet<Table>): Int {
        if (!seen.add(table)) return 0
        return table.foreignKeys.map { it.targetEntity }.filter { it !== table && it in chosen }
            .maxOfOrNull { depth(it as Table, chosen, seen.toMutableSet()) + 1 } ?: 0
    }

    override fun call(): List<GeneratorTable> {
        checkNotNull(workspace.connector()).startEnvoy("Generate Data").use { session ->
            for (table in tables) {
                if (isCancelled) break
                updateMessage(table.table.name)
                InsertTask(session, table).run()
            }
        }
        return tables
    }

    override fun succeeded() {
        val text = value.joinToString("\n") { workspace.messages().getString("generateData.done", it.table.name, it.succeedCount.toString(), it.failedCount.toString()) } +
                value.flatMap { it.warnings }.distinct().take(5).joinToString("") { "\n$it" }
        Alert(Alert.AlertType.INFORMATION, text).apply { initOwner(workspace.window); headerText = null }.show()
    }
}
