/*
 * Stores super-table links and resolves them only when applyLinks is called. Each super schema and
 * table is looked up by name in the table's project. A link whose schema or table is missing is
 * skipped without error. A super-table relation is created only when the comment is non-blank.
 */
package unnamed

import com.alravia.dbschema.schema.Table

class SuperTableLinker {
    private val superTableLinks = mutableListOf<SuperTableLink>()

    fun addLink(table: Table, superSchemaName: String, superTableName: String, discriminator: String?, relationComment: String?) {
        val link = SuperTableLink(table, superSchemaName, superTableName, discriminator, relationComment)
        superTableLinks.add(link)
    }

    fun applyLinks() {
        // Links are not cleared after applying, so a second call reapplies every stored link.
        superTableLinks.forEach { (table, superSchemaName, superTableName, discriminator, relationComment) ->
            table.getSchema().getProject().getSchema(superSchemaName)?.let { td ->
                val superTable = td.getTable(superTableName)
                if (superTable != null) {
                    table.setSuperTable(superTable)
                    table.setSuperTableDiscriminator(discriminator)
                    if (!relationComment.isNullOrBlank()) {
                        table.createSuperTableRelation().setComment(relationComment)
                    }
                }
            }
        }
    }
}
