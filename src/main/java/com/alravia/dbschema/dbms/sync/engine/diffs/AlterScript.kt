package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.diagram.model.AbstractUnit
import unnamed.StatementDependency

/**
 * The statements of one or more differences for one database kind, each with the unit it builds and a
 * sort order. ordered() puts them in the order they can run in.
 */
class AlterScript(val dbms: String) {

    class Statement(val text: String) {
        var dependency: StatementDependency? = null
        var sortOrder = DEFAULT_ORDER
    }

    val statements = ArrayList<Statement>()

    fun add(text: String?): AlterScript {
        if (!text.isNullOrBlank()) statements.add(Statement(text))
        return this
    }

    fun addAll(script: AlterScript): AlterScript {
        statements.addAll(script.statements)
        return this
    }

    /**
     * The statements added so far without a unit build this unit.
     */
    fun addDependency(unit: AbstractUnit?, priority: Int): AlterScript {
        if (unit != null) statements.filter { it.dependency == null }.forEach { it.dependency = StatementDependency(unit, priority) }
        return this
    }

    fun setSortOrder(order: Int): AlterScript {
        statements.forEach { it.sortOrder = order }
        return this
    }

    fun isEmpty(): Boolean = statements.isEmpty()

    /**
     * By sort order, then each statement after those whose unit it needs (a table before its foreign keys).
     */
    fun ordered(): List<String> {
        val rest = statements.sortedBy { it.sortOrder }.toMutableList()
        val out = ArrayList<String>()
        while (rest.isNotEmpty()) {
            val next = rest.firstOrNull { s ->
                rest.none { o -> o !== s && o.dependency?.mustPrecede(s.dependency) == true && s.dependency?.mustPrecede(o.dependency) != true }
            } ?: rest.first()
            out.add(next.text)
            rest.remove(next)
        }
        return out
    }

    override fun toString(): String = ordered().joinToString(";\n", postfix = if (statements.isEmpty()) "" else ";\n")

    companion object {
        const val DROP_FOREIGN_KEY_ORDER = 100
        const val DROP_ORDER = 200
        const val DEFAULT_ORDER = 1000
    }
}
