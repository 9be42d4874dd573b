/*
 * Returns a new list holding only the entities that are Table instances, in iteration order.
 */
package unnamed

import com.alravia.dbschema.schema.Table

object TableFilter {

    fun filterTables(iterable: Iterable<TableEntity>): List<TableEntity> {
        val list = ArrayList<TableEntity>()
        for (entity in iterable) {
            if (entity is Table) {
                list.add(entity)
            }
        }
        return list
    }

}
