/*
 * Builds the source text of a script that assembles a CreateTableRequest from a table's schema and
 * ends by calling client.createTable. The sections are appended in a fixed order: setup script,
 * table name, attribute definitions, key schema, throughput, one section per non-primary index,
 * stream and encryption settings.
 */
package unnamed

import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Table

import java.sql.SQLException

object CreateTableCodeGenerator {
    @JvmStatic
    fun generateCreateTable(table: Table): String {
        val sb = StringBuilder()
        sb.append(getSetupScript())

        sb.append(
            """
    var request = CreateTableRequest.builder()
        .tableName("${table.name}")
""".trimIndent()
        )

        // A table without a primary key fails here with SQLException, and no script is returned.
        val pk = (table.getPrimaryKey()
            ?: throw SQLException("Missing Primary key on table $table."))

        val nonPkIndexes = table.getIndexes()
            .filter { index: Index -> index.getType() !== IndexType.PRIMARY_KEY }

        // Primary-key columns come first, then index columns; a column used by several indexes
        // appears once, keyed by name.
        val attributeDefinitionColumns = (pk.getColumns()
            + nonPkIndexes.flatMap { index: Index -> index.getColumns() })
            .distinctBy { it.name }

        sb.append(attributeDefinitions(attributeDefinitionColumns))
        sb.append(keySchema(pk.getColumns()))
        sb.append(provisionedThroughputScript(table.getOptions()))

        for (nonPkIndex in nonPkIndexes) {
            sb.append(nonPkIndex.secondaryIndexScript())
        }

        sb.append(streamSpecificationScript(table.getOptions()))
        sb.append(sseSpecificationScript(table.getOptions()))

        sb.append(".build();\n                    client.createTable(request);")

        return sb.toString()
    }
}
