/*
 * Indexes a schema's entities by name and creates missing tables in the schema on demand.
 */
package unnamed

import com.alravia.dbschema.schema.Schema

class TableMap(private val schema: Schema) : HashMap<String, TableEntity>() {

    init {
        schema.entities.forEach { put(it.name, it) }
    }

    /**
     * A null name yields null; an unknown name is created and then cached.
     */
    fun getOrCreateTable(name: String?): TableEntity? =
        get(name) ?: if (name != null) (schema.createTable(name) as TableEntity).also { put(name, it) } else null

}
