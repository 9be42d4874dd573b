/*
 * A column under a TableUnit whose stored name is a template. The displayed name replaces ":c"
 * with the attribute name and passes the result through truncate(40). resolveName gives the raw
 * template to the resolver from NameResolverFactory, along with a reference that depends on the
 * DBMS and the attribute's kind. ref puts the table's alias prefix in front of the attribute name
 * inside the displayed name.
 */
package unnamed

class TableColumn2(table: TableUnit, private val columnAttribute: Attribute, nameTemplate: String) : FunctionalUnit(table, columnAttribute, nameTemplate) {

    override val attribute: Attribute
        get() = columnAttribute

    override fun getSymbolicName(): String {
        return "Column"
    }

    override val treeParent: TableUnit
        get() = super.treeParent

    // The ":c" placeholder in the raw name stands for the attribute name
    override fun getName(): String =
        (rawName.replace(":c", attribute.name)).truncate(40)

    override fun setName(name: String) {
        super.setName(name)
    }

    val rawName: String
        get() = super.getName()

    /**
     * MongoDB-family DBMSs get the bare attribute ref, TemplateUnit attributes get their own ref,
     * and all others get the table alias prefix plus the ref. Without a resolver the raw template
     * is returned unchanged.
     */
    fun resolveName(dbms: String): String {
        val resolver = NameResolverFactory.resolverFor(attribute, rawName)

        return if (resolver != null) {
            if (DbmsFamilyChecker.isMongoFamily(dbms)) {
                resolver.resolve(dbms, rawName, attribute.ref())
            } else if (attribute is TemplateUnit) {
                resolver.resolve(dbms, rawName, (attribute as TemplateUnit).ref())
            } else {
                resolver.resolve(dbms, rawName, this.treeParent.aliasPrefix + attribute.ref())
            }
        } else {
            rawName
        }
    }

    /**
     * Every case-sensitive occurrence of the attribute name is replaced. For example, "sum(price)"
     * with prefix "t." becomes "sum(t.price)".
     */
    override fun ref(): String =
        getName().replace(attribute.name,
            this.treeParent.aliasPrefix + attribute.name,
            false)

    override fun getEntity(): TableEntity2 =
        this.treeParent as TableEntity2
}
