/*
 * Supplies a new GoogleBigQuery per call, through create or by invoking the object.
 */
package unnamed

import com.alravia.dbschema.dbms.plugins.GoogleBigQuery

object GoogleBigQueryFactory : () -> GoogleBigQuery {
    fun create(): GoogleBigQuery {
        return GoogleBigQuery()
    }

    override fun invoke(): GoogleBigQuery {
        return create()
    }
}
