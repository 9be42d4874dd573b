/*
 * Returns a new AmazonAthena on each call, through create() or by invoking the object as a
 * function.
 */
package unnamed

import com.alravia.dbschema.dbms.plugins.AmazonAthena

object AthenaFactory : () -> AmazonAthena {
    fun create(): AmazonAthena {
        return AmazonAthena()
    }

    override fun invoke(): AmazonAthena {
        return create()
    }
}
