/*
 * Returns one shared DbmsTypes per id, creating it on the first request; a blank id throws.
 */
package unnamed

import com.alravia.dbschema.dbms.DbmsTypes

object DbmsTypesFactory {
    @JvmStatic
    fun getDbmsTypes(dbId: String): DbmsTypes {
        if (dbId.isBlank()) {
            throw NullPointerException("Have asked for DbmsTypes with empty dbId.")
        }
        // The initializer runs before the instance is stored in the cache.
        return DbmsTypes.instances[dbId] ?: DbmsTypes(dbId).also {
            DbmsTypesInitializer(it)
            DbmsTypes.instances[dbId] = it
        }
    }
}
