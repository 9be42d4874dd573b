/*
 * Provides shell commands that describe tables, switch schemas, list schemas, tables and dependent
 * tables, learn schemas and add virtual foreign keys. Each command loops over context.connected()
 * and acts once per connection name. Table lookups go through table(), which reads the project
 * kept per name in context.projects and learns a missing schema on demand through learn(). When a
 * path has no schema part, currentSchema() prefers what `use schema` stored over the connection's
 * own schema or catalog.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Table

/** The schema the session works in: the one `use schema` chose, else the connection's own. */
internal fun ShellContext.currentSchema(session: QueryExecutor): String =
    schema ?: session.connection.schema ?: session.connection.catalog ?: throw IllegalStateException("No current schema: use 'use schema'")

/** The connection's schemas read through the reverse engineering into its learned project. */
internal fun ShellContext.learn(name: String, schemas: List<String>): Project {
    val session = session(name)
    // There is one project per connection name, created on first use; each later call imports into
    // the same project again, even for schemas already learned.
    val project = projects.getOrPut(name) { Project(name, session.connector.dbId) }
    BaseSchemaImporter(session.connector.dbId).importSchemas(ProgressMonitor(project, session), schemas)
    return project
}

/** The table of `[schema.]table`, learned on first use. */
internal fun ShellContext.table(name: String, path: String): Table {
    val session = session(name)
    // Without a dot the current schema applies. With a dot, the text before the first dot is the
    // schema, so "sales.orders" gives schema sales and table orders.
    val schemaName = if ('.' in path) path.substringBefore('.') else currentSchema(session)
    // substringAfter returns the whole path when it has no dot, so "orders" stays "orders";
    // "a.b.c" gives table "b.c".
    val tableName = path.substringAfter('.')
    // A table already in the learned project is used as it is. Otherwise its schema is learned now
    // and searched again, and a table that is still missing raises IllegalArgumentException.
    val known = projects[name]?.getSchema(schemaName)?.getTable(tableName)
    return known ?: learn(name, listOf(schemaName)).getSchema(schemaName)?.getTable(tableName)
        ?: throw IllegalArgumentException("No table $path in $name")
}

/**
 * `describe <table>`: the columns, keys and indexes of a table; the documentation variant also shows the
 * comments.
 */
open class BaseOption(private val documentation: Boolean) : Command() {
    constructor() : this(false)

    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (arguments.isBlank()) context.usage()
        for ((name, _) in context.connected()) {
            val table = context.table(name, arguments.trim())
            context.print("$name: ${table.schema.name}.${table.name}" + if (documentation && table.comment != null) " - ${table.comment}" else "")
            for (column in table.columns) {
                // A column prints as its indented name, a tab, its type, then NOT NULL and
                // DEFAULT, e.g. "id, tab, INTEGER NOT NULL DEFAULT 0". The comment follows after
                // another tab only in the documentation variant.
                val line = StringBuilder("  ${column.name}\t${column.typeString}")
                if (column.isMandatory) line.append(" NOT NULL")
                column.defaultValue?.let { line.append(" DEFAULT $it") }
                if (documentation && column.comment != null) line.append("\t-- ${column.comment}")
                context.print(line.toString())
            }
            table.indexes.forEach { context.print("  ${it.type} ${it.name} (${it.columns.joinToString(", ") { c -> c.name }})") }
            table.foreignKeys.forEach {
                context.print("  FOREIGN KEY ${it.name} (${it.sourceAttributes.joinToString(", ") { c -> c.name }}) REFERENCES ${it.targetEntity.name}")
            }
        }
    }
}

/** `use schema <name>` */
class UseSchemaCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (arguments.isBlank()) context.usage()
        for ((name, session) in context.connected()) {
            // Drivers that allow a schema in table definitions get the schema set; the others get
            // the name as the catalog.
            if (session.metaData.supportsSchemasInTableDefinitions()) session.connection.schema = arguments.trim()
            else session.connection.catalog = arguments.trim()
            context.print("$name: schema ${arguments.trim()}")
        }
        // The name is stored after the loop, so currentSchema returns it for later commands ahead
        // of what each connection reports.
        context.schema = arguments.trim()
    }
}

class ShowSchemasCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        for ((name, session) in context.connected()) {
            val md = session.metaData
            (if (md.supportsSchemasInTableDefinitions()) md.schemas else md.catalogs).use { rs ->
                while (rs.next()) context.print("$name\t${rs.getString(1)}")
            }
        }
    }
}

class ShowTablesCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        for ((name, session) in context.connected()) {
            val md = session.metaData
            val schema = context.currentSchema(session)
            // For catalog-only drivers the current name is passed as the catalog and the schema
            // pattern is null; otherwise the reverse. The "%" pattern matches every table name.
            val catalogs = !md.supportsSchemasInTableDefinitions()
            md.getTables(if (catalogs) schema else null, if (catalogs) null else schema, "%", arrayOf("TABLE", "VIEW")).use { rs ->
                while (rs.next()) context.print("$name\t${rs.getString("TABLE_NAME")}\t${rs.getString("TABLE_TYPE")}")
            }
        }
    }
}

/** `show dependencies <table>`: the tables that refer to it by foreign keys, and theirs, as a tree. */
class ShowDependenciesCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        if (arguments.isBlank()) context.usage()
        for ((name, _) in context.connected()) {
            val root = context.table(name, arguments.trim())
            val tables = root.schema.project.schemas.flatMap { it.tables }
            // seen holds only the path from the root, so a cycle stops there while a table reached
            // by two paths prints under both. For example, if B and C refer to A and C also refers
            // to B, the output is A, B, C under B, then C under A.
            fun show(table: Table, depth: Int, seen: Set<Table>) {
                context.print("  ".repeat(depth) + table.name)
                tables.filter { t -> t !in seen && t.foreignKeys.any { it.targetEntity == table } }
                    .forEach { show(it, depth + 1, seen + it) }
            }
            show(root, 0, setOf(root))
        }
    }
}

/** `learn schema <sch1,sch2...> [including details]` */
class LearnSchemaCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // A trailing "including details" in any case is cut off before splitting on commas, so
        // "sales, hr including details" gives sales and hr; empty entries are dropped.
        val names = arguments.replace(Regex("\\s+including\\s+details\\s*$", RegexOption.IGNORE_CASE), "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (names.isEmpty()) context.usage()
        for ((name, _) in context.connected()) {
            val project = context.learn(name, names)
            names.forEach { s -> project.getSchema(s)?.let { context.print("$name: $s has ${it.tables.size} tables and ${it.views.size} views") } }
        }
    }
}

/** `create virtual foreign key [schema.]<table> (<cols>) references [schema.]<table> (<cols>)`: in the learned project only. */
class CreateVirtualForeignKeyCommand : Command() {
    override fun execute(context: ShellContext, arguments: String, previousOutput: String) {
        // The pattern must match the whole trimmed text, e.g. "orders (customer_id) references
        // customers (id)". usage() takes the place of a missing match here, so it cannot return
        // normally.
        val m = Regex("([\\w.]+)\\s*\\(([^)]*)\\)\\s+references\\s+([\\w.]+)\\s*\\(([^)]*)\\)", RegexOption.IGNORE_CASE).matchEntire(arguments.trim())
            ?: context.usage()
        val (from, fromColumns, to, toColumns) = m.destructured
        for ((name, _) in context.connected()) {
            val table = context.table(name, from)
            val target = context.table(name, to)
            // An unknown column name throws and stops the command before any later connection is
            // handled.
            val columns = fromColumns.split(',').map { table.columns.getByName(it.trim()) ?: throw IllegalArgumentException("No column ${it.trim()} in ${table.name}") }
            val targetColumns = toColumns.split(',').map { target.columns.getByName(it.trim()) ?: throw IllegalArgumentException("No column ${it.trim()} in ${target.name}") }
            // The name is built from the source table, the target and the first source column; the
            // key is marked virtual.
            val fk = table.createRelation(ObjectNameGenerator(table.schema).defaultForeignKeyName(table, target, columns.first()), target)
            fk.isVirtual = true
            columns.zip(targetColumns).forEach { (a, b) -> fk.addColumns(a, b) }
            context.print("$name: virtual foreign key ${fk.name} created")
        }
    }
}
