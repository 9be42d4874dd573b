package unnamed

import com.alravia.dbschema.schema.Project

/**
 * Class to iterate through Project objects.
 */
class ProjectObjectIterable(private val project: Project) : Iterable<Any> {


    /**
     * Returns the iterator.
     */
    override fun iterator(): Iterator<Any> {
        // Lazy: schemas are expanded only as the iterator advances, and each call starts over.
        return project.schemas.asSequence()
            .flatMap(EntitySequenceMapper.INSTANCE::entitySequence)
            .iterator()
    }
}
