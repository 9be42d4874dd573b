/*
 * Collects the container's entities that are View instances into a new list, keeping iteration
 * order.
 */
package unnamed

import com.alravia.dbschema.schema.View

object ViewFilter {

    fun filterViews(container: Container): List<TableEntity> {
        val list = ArrayList<TableEntity>()
        for (entity in container) {
            if (entity is View) {
                list.add(entity)
            }
        }
        return list
    }

}
