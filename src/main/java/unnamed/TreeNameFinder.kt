package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit

/**
 * Utility class for finding tree units by name and type.
 *
 * This class provides methods to search hierarchical tree structures
 * for units matching a specific type and name combination.
 */
object TreeNameFinder {

    /**
     * Recursively searches for a [TreeUnit] of the specified type with the given name.
     *
     * This method traverses the tree hierarchy starting from the given [TreeUnit] and
     * checks if any unit in the hierarchy matches both the expected class type and
     * the specified name (case-insensitive).
     *
     * @param unit The root [TreeUnit] to start searching from.
     * @param type The expected class type of the unit (uses exact class matching).
     * @param name The name to search for (compared case-insensitively).
     * @return `true` if a [TreeUnit] of the specified class with the given name exists
     *         in the hierarchy, otherwise `false`.
     */
    fun containsNamed(
        unit: TreeUnit,
        type: Class<*>,
        name: String
    ): Boolean {
        // Requires exact class equality, so subclass instances never match. The root itself is
        // checked, and the depth-first search stops at the first hit.
        if (unit.javaClass == type && name.equals(unit.name, ignoreCase = true)) {
            return true
        } else {
            for (child in unit.children) {
                if (containsNamed(child, type, name)) {
                    return true
                }
            }
        }
        return false
    }
}
