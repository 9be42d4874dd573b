package unnamed

/**
 * Resolves the ":c" placeholder of a query column's name template (a filter such as ":c > 10")
 * into the column's reference.
 */
object NameResolverFactory {

    fun interface NameResolver {
        fun resolve(dbms: String, template: String, ref: String): String
    }

    private val placeholder = NameResolver { _, template, ref -> template.replace(":c", ref) }

    /** A template without the placeholder needs no resolving. */
    @JvmStatic
    fun resolverFor(attribute: Attribute, template: String): NameResolver? = if (template.contains(":c")) placeholder else null
}
