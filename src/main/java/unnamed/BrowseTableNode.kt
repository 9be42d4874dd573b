package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Table

/**
 * A table as the data browser shows it: its rows, the filters and sort order set on its columns, and
 * the tables opened from it through their foreign keys.
 */
open class BrowseTableNode(private val entity: TableEntity2) : AbstractUnit(entity.name) {
    private val result = BrowseResult(this)
    private val filters = LinkedHashMap<Attribute, String>()
    private val sorts = LinkedHashMap<Attribute, Boolean>()
    private val childTables = mutableListOf<BrowseTableNode>()

    /** The name the browser shows for the table, when set. */
    var alias: String? = null

    /** Rows read at once, from the settings of the table's database. */
    val pageSize: Int get() = ColumnPolicy.schemaOf(entity)?.let { Dbms.get(it.project.dbId).sqlRecordsPerPage } ?: 500

    fun result(): BrowseResult = result

    fun getLoader(): BrowseResult = result

    fun entity(): TableEntity2 = entity

    override fun getParent(): TreeUnit? = entity.parent

    override fun getSymbolicName(): String = "Table"

    override fun refresh() {}

    fun tableKey(): String = entity.nameWithSchemaName

    fun attributeOf(name: String): Attribute? = (entity as? TableEntity)?.getColumnByNameOrPath(name)

    fun filterOf(attribute: Attribute): String? = filters[attribute]

    fun hasFilter(attribute: Attribute): Boolean = filters.containsKey(attribute)

    fun setFilter(attribute: Attribute, value: String) {
        filters[attribute] = value
    }

    fun removeFilter(attribute: Attribute) {
        filters.remove(attribute)
    }

    fun removeAllFilters() = filters.clear()

    /** Sorts by the attribute after the attributes sorted before. */
    fun setSort(attribute: Attribute, ascending: Boolean) {
        sorts[attribute] = ascending
    }

    /** 1 ascending, -1 descending, 0 not sorted. */
    fun sortOrder(attribute: Attribute): Int = when (sorts[attribute]) {
        true -> 1
        false -> -1
        null -> 0
    }

    fun clearSort(attribute: Attribute) {
        sorts.remove(attribute)
    }

    fun children(): List<BrowseResult> = childTables.map { it.result() }

    // What a project file keeps of a browse layout: the table's place, the key it was opened through,
    // its view and a free WHERE text.
    private val bounds = DoubleRect()
    private var foreignKey: String? = null
    private var foreignKeyOut: String? = null
    private var recordView = false
    private var filter: String? = null

    fun foreignKey(): String? = foreignKey
    fun foreignKeyOut(): String? = foreignKeyOut
    fun x() = bounds.rectX
    fun y() = bounds.rectY
    fun width() = bounds.rectWidth
    fun height() = bounds.rectHeight
    fun viewSettings() = this
    fun isRecordView() = recordView
    fun filter(): String? = filter
    fun columnFilters(): Map<Attribute, String> = filters
    fun orderByColumns(): Set<Attribute> = sorts.keys
    fun childTables(): List<BrowseTableNode> = childTables

    /** Where the table's panel sits on the browse canvas. */
    fun setPosition(x: Int, y: Int) = bounds.setPosition(x.toDouble(), y.toDouble())

    fun addChild(child: BrowseTableNode) {
        childTables.add(child)
    }

    /** The primary key's columns, or all columns for a table without one. */
    fun keyColumns(): List<Column> =
        ((entity as? Table)?.primaryKey?.columns)?.takeIf { it.isNotEmpty() } ?: (entity as TableEntity).attributes.toList()

    fun quoted(dbms: Dbms, name: String): String {
        val q = if (dbms.isMySql) "`" else "\""
        return q + name.replace(q, q + q) + q
    }

    fun tableRef(dbms: Dbms): String = quoted(dbms, ColumnPolicy.schemaOf(entity)!!.name) + "." + quoted(dbms, entity.name)

    /**
     * The SELECT of the rows with the filters and sort order, and the values of its parameters. A
     * filter "null" finds empty values; one holding % compares the text with LIKE; else the value must
     * be equal.
     */
    fun selectStatement(dbms: Dbms): Pair<String, List<Any?>> {
        val params = mutableListOf<Any?>()
        val text = if (dbms.dbId.equals("PostgreSQL", true)) "VARCHAR" else "CHAR"
        val where = filters.map { (attribute, value) ->
            val column = quoted(dbms, attribute.name)
            when {
                value.equals("null", true) -> "$column IS NULL"
                value.contains('%') -> "CAST($column AS $text) LIKE ?".also { params.add(value) }
                else -> "$column = ?".also { params.add(value) }
            }
        }
        val sql = dbms.getSelectQuery(entity as TableEntity, false) +
            (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) +
            (if (sorts.isEmpty()) "" else " ORDER BY " + sorts.entries.joinToString(", ") { quoted(dbms, it.key.name) + if (it.value) " ASC" else " DESC" })
        return sql to params
    }
}
