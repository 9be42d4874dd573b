/*
 * A Relation on a table that marks one foreign key as cyclic and prints it through DisplayNames.
 */
package unnamed

import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Table

class CyclicForeignKey(
    table: Table,
    val foreignKey: ForeignKey
) : Relation(table) {
    override fun toString(): String = "Cyclic Foreign Key ${DisplayNames.format(foreignKey)}"
}
