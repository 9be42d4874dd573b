package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Sql

/** SqlStatement implementation that is attached to a ColumnFolder and allows dynamic properties.*/
open class AttributedSql(val owner: ColumnFolder, comment: String) : Sql(comment) {

    /**
     * Insertion order is kept, so getPropertyNames lists keys in the order they were first set.
     */
    private val properties: MutableMap<String, Any> = LinkedHashMap()
    /**
     * Captured once, so renaming the owner later does not change the symbolic name.
     */
    private val ownerName: String = owner.name

    /**
     * Does nothing; there is nothing to refresh.
     */
    override fun refresh() {
    }

    /**
     * Returns the parent TreeUnit for this SQL statement.
     */
    override fun getParent(): TreeUnit {
        return owner
    }

    /**
     * Returns the symbolic name of the SQL statement.
     */
    override fun getSymbolicName(): String {
        return ownerName
    }

    /**
     * Returns the icon for the SQL statement.
     */
    override fun getIcon(): NodeFactory {
        return AppContext.sqlIcon()
    }

    /**
     * Sets a property by key. Ignores null keys or values.
     */
    fun setProperty(key: String?, value: Any?) {
        // Null keys or values are dropped silently, so an existing property cannot be cleared this
        // way.
        if (key != null && value != null) {
            properties[key] = value
        }
    }

    /**
     * Gets a property value by key.
     */
    fun getProperty(key: String): Any? {
        return properties[key]
    }

    /**
     * Returns the set of property keys.
     */
    fun getPropertyNames(): Set<String> {
        // This is the map's live key view and reflects later property changes.
        return properties.keys
    }
}
