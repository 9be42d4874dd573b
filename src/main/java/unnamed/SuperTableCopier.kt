package unnamed

import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table

class SuperTableCopier private constructor() {
    fun copySuperTable(target: Table, source: Table) {
        // Applies only when the target's dbId is "LogicalDesign".
        if (target.dbId == "LogicalDesign") {
            val superTable = source.superTable
            if (superTable == null) {
                return
            }
            val similarSchema: Schema? = target.schema.project.getSimilarSchema(superTable.schema)
            if (similarSchema == null) {
                return
            }
            // Resolved by name in the matching schema. If no table has that name, the super table
            // becomes null, but the discriminator is still copied.
            target.superTable = similarSchema.tables.getByName(superTable.name) as Table?
            target.setSuperTableDiscriminator(source.superTableDiscriminator)
        }
    }
}
