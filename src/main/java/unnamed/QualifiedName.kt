/*
 * Prints as qualifier.name, e.g. sales.orders, or as name alone; alias is not printed.
 */
package unnamed

class QualifiedName(
    val name: String,
    val qualifier: String?
) {
    var alias: String? = null

    override fun toString(): String = qualifier?.let { "$it.$name" } ?: name
}
