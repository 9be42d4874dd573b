package unnamed

import javafx.application.Platform
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import java.sql.PreparedStatement
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The rows of a browsed table: read in pages like any QueryResult, and shown through observable lists
 * that change on the FX thread only, with the state of the load.
 */
class BrowseResult(val node: BrowseTableNode) : QueryResult() {
    private val items = FXCollections.observableArrayList<Any?>()
    private val columnItems = FXCollections.observableArrayList<ColumnDef>()
    private val stateListeners = CopyOnWriteArrayList<(LoadState) -> Any?>()
    private var statement: PreparedStatement? = null

    @Volatile
    private var state = LoadState.FRESH

    /** Rows of the table skipped before the first one shown, a page for each shift. */
    var offset = 0
        private set

    fun rows(): ObservableList<Any?> = items

    fun columnList(): ObservableList<ColumnDef> = columnItems

    fun columnCount(): Int = columnItems.size

    fun columnDef(i: Int): ColumnDef? = columnItems[i]

    fun columnInfo(i: Int): String? = columnItems[i].info

    fun getState(): LoadState = state

    fun addStateListener(listener: (LoadState) -> Any?) {
        stateListeners.add(listener)
    }

    /** Sets the state; the listeners hear of it on the FX thread. */
    fun setState(state: LoadState) {
        this.state = state
        Platform.runLater { stateListeners.forEach { it(state) } }
    }

    /** Forgets the rows shown, so the next load starts from the first page. */
    fun invalidate() {
        offset = 0
        Platform.runLater { items.clear() }
    }

    /** Moves the rows shown by whole pages, never before the first row. */
    fun shift(pages: Int) {
        offset = maxOf(0, offset + pages * node.pageSize)
    }

    /**
     * Runs the statement and reads its first page (after the offset); the columns take the table's
     * attributes of the same name. Runs off the FX thread; [publish] shows what was read.
     */
    fun loadFrom(ps: PreparedStatement, pageSize: Int) {
        statement?.close()
        statement = ps
        setMaxRows(pageSize)
        val rs = ps.executeQuery()
        var skipped = 0
        while (skipped < offset && rs.next()) skipped++
        load(rs)
        properties.replaceAll { ColumnDef(it.name, it.position, it.type, node.attributeOf(it.name)).apply { setInfo(it.info) } }
    }

    /** Shows the rows read, all of them or those from [from] on (the page read last). */
    fun publish(all: Boolean, from: Int = 0) {
        val columns = properties.toList()
        val read = rows.toList()
        Platform.runLater {
            if (all) {
                items.setAll(read)
                if (columnItems.map { it.name to it.attribute() } != columns.map { it.name to it.attribute() }) columnItems.setAll(columns)
                else columnItems.indices.forEach { columnItems[it].setInfo(columns[it].info) }
            } else {
                items.addAll(read.subList(from, read.size))
            }
        }
    }

    /** Closes the statement the rows were read from. */
    fun closeStatement() {
        release()
        statement?.close()
        statement = null
    }
}
