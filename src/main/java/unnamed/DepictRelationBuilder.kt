/*
 * Finds depicts whose entity has no non-virtual relationship and routes the diagram of the last
 * one found through DrawingRouter. Each match overwrites the previous one, so route is called at
 * most once.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Depict

class DepictRelationBuilder(
    private val relations: List<Depict>,
    private val registry: SizeMode
) {

    fun linkOrphans() {
        var dependent: Depict? = null

        for (depict in relations) {
            val db = depict.getEntity()
            if (findTargetEntity(db) == null) {
                dependent = depict
            }
        }

        if (dependent != null) {
            DrawingRouter.route(dependent.diagram)
        }
    }

    /**
     * Returns the target of the first non-virtual relationship, or null when all relationships are
     * virtual or there are none.
     */
    private fun findTargetEntity(db: TableEntity2): TableEntity2? {
        for (relationship in db.getRelations() as List<Relationship>) {
            if (!relationship.isVirtual) {
                return relationship.getTargetEntity()
            }
        }

        return null
    }

    private fun findDepict(db: TableEntity?): Depict? {
        for (depict in this.relations) {
            if (depict.getEntity() === db) {
                return depict
            }
        }

        return null
    }
}
