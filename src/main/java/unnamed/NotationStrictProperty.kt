/*
 * Reads and writes the project's strict-notation flag directly, holding no state of its own.
 */
package unnamed

import com.alravia.dbschema.schema.Project

private class NotationStrictProperty(private val project: Project) {

    fun get(): Boolean {
        return project.isNotationStrict
    }

    fun set(value: Boolean) {
        project.isNotationStrict = value
    }
}
