package com.alravia.dbschema.schema

/**
 * A rewrite rule of a table (PostgreSQL CREATE RULE); its text is the whole statement.
 */
class Rule(schema: Schema, name: String, private val owningTable: Table?) : Sql(schema, name) {

    fun getOwningTable(): Table? = owningTable

    override fun getSymbolicName(): String = "Rule"
}
