package com.alravia.dbschema.diagram.model

import unnamed.NodeFactory

/**
 * A named list of units under a parent unit (the tables of a schema, the columns of a table). Names are
 * compared ignoring case, as the databases do.
 */
open class Folder<T : TreeUnit>(
    private val plural: String,
    private val singular: String,
    private val parent: TreeUnit,
    val itemClass: Class<T>,
    private val lazy: Boolean,
) : ArrayList<T>(), TreeUnit {

    override fun getName(): String = plural

    override fun getChildren(): List<T> = this

    override fun getParent(): TreeUnit = parent

    override fun getIcon(): NodeFactory? = null

    override fun getSymbolicName(): String = singular

    override fun refresh() {
        removeIf { it.isMarkedForDeletion }
        forEach { it.refresh() }
    }

    override fun markForDeletion() {}

    override fun isMarkedForDeletion(): Boolean = false

    override fun getComment(): String? = null

    override fun getCommentTags(): MutableMap<String, String> = mutableMapOf()

    open fun isLoaded(): Boolean = !lazy

    fun getByName(name: String?): T? =
        if (name == null) null else firstOrNull { it.name == name } ?: firstOrNull { name.equals(it.name, ignoreCase = true) }

    /**
     * The name itself when free, otherwise the name followed by the first free number: "orders", "orders1", ...
     */
    fun proposeName(name: String): String {
        if (getByName(name) == null) return name
        var i = 1
        while (getByName(name + i) != null) i++
        return name + i
    }

    /**
     * A folder is one node of the tree: two empty folders are not the same folder.
     */
    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = System.identityHashCode(this)

    override fun toString(): String = plural
}
