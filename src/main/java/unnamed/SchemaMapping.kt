package unnamed

import com.alravia.dbschema.schema.Project

/**
 * Maps schema names of the project to schema names in the database, written as "project=database;...".
 */
class SchemaMapping {
    private val map = LinkedHashMap<String, String>()

    fun loadFromString(text: String?) {
        map.clear()
        text?.split(';')?.map { it.split('=', limit = 2) }?.filter { it.size == 2 }?.forEach { map[it[0]] = it[1] }
    }

    fun get(projectSchema: String): String? = map[projectSchema]

    fun set(projectSchema: String, databaseSchema: String?) {
        if (databaseSchema.isNullOrBlank() || databaseSchema == projectSchema) map.remove(projectSchema) else map[projectSchema] = databaseSchema
    }

    /** A mapping is to be edited while it names a schema the project lacks. */
    fun needEdit(project: Project): Boolean = map.keys.any { project.getSchema(it) == null }

    override fun toString(): String = map.entries.joinToString(";") { "${it.key}=${it.value}" }
}
