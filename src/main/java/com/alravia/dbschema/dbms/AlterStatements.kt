/*
 * Builds the DDL text the sync runs, wrapping statements in AlterScript objects tagged with the
 * dbId, a sort order and, for most creations, the unit they depend on. The base class holds the
 * shared pieces: name quoting against the reserved words of the dbId, schema names mapped through
 * a SyncPair, column types and definitions, foreign-key clauses, literals and CREATE heads. Each
 * subclass covers one unit kind. Wherever MySQL or MariaDB differ, isMySql picks the backquoted,
 * MODIFY COLUMN or DROP CHECK form. Drop statements carry DROP_ORDER-based sort orders, while
 * creations keep the default order and name their unit as a dependency.
 */
package com.alravia.dbschema.dbms

import com.alravia.dbschema.dbms.sync.engine.diffs.AlterScript
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Constraint
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Function
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.MaterializedView
import com.alravia.dbschema.schema.Procedure
import com.alravia.dbschema.schema.Rule
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Sql
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.Trigger
import com.alravia.dbschema.schema.UserDataType
import com.alravia.dbschema.schema.View
import unnamed.ColumnType2
import unnamed.ForeignKeyAction
import unnamed.IndexType
import unnamed.ReservedWords
import unnamed.TableEntity

/**
 * The DDL the sync writes (Dbms.getAlter*()): plain statements for PostgreSQL and MySQL/MariaDB, which the
 * other SQL databases mostly accept too.
 */
open class AlterStatements(val dbms: Dbms) {

    /**
     * Read from the Dbms on each use; it is true only for the MySql and MariaDb dbIds, in any
     * case.
     */
    protected val isMySql: Boolean get() = dbms.isMySql

    /** A name as it is when the database reads it back the same unquoted and it is no reserved word, else quoted. */
    fun quote(name: String): String = when {
        // A name stays bare only when it is a plain identifier, is lowercase outside MySQL (MySQL
        // takes any case), and is not reserved for the dbId. So OrderId is quoted on PostgreSQL,
        // but on MySQL it stays bare unless reserved.
        name.matches(Regex("[A-Za-z_][A-Za-z0-9_]*")) && (isMySql || name == name.lowercase()) &&
                name.lowercase() !in ReservedWords.getReservedWords(dbms.dbId) -> name
        // An embedded quote character is doubled, so a`b becomes `a``b`.
        isMySql -> "`" + name.replace("`", "``") + "`"
        else -> "\"" + name.replace("\"", "\"\"") + "\""
    }

    /** The schema's name in the database: the one the pair's schema mapping gives the project's schema, else its own. */
    fun schemaName(pair: SyncPair?, schema: Schema): String = pair?.mapping?.get(schema.name) ?: schema.name

    /**
     * Without a schema the name stands alone. With one, each part is quoted on its own, so schema
     * Sales and table orders give "Sales".orders outside MySQL.
     */
    fun qualified(pair: SyncPair?, schema: Schema?, name: String): String = if (schema == null) quote(name) else quote(schemaName(pair, schema)) + "." + quote(name)

    fun qualified(pair: SyncPair?, entity: TableEntity): String = qualified(pair, entity.schema, entity.name)

    protected fun columnList(columns: List<Column>): String = columns.joinToString(", ") { quote(it.name) }

    /** The type with length and decimals for the types that take them. */
    fun typeOf(column: Column): String {
        // A column without a data type falls back to varchar. When there is no value type, the
        // when below gives the bare name.
        val type = column.dataType?.name ?: "varchar"
        return when (column.dataType?.valueType) {
            // Character types take a length only: a varchar of length 40 gives varchar(40), and
            // without a length it stays varchar.
            ColumnType2.CHAR, ColumnType2.VARCHAR -> if (column.hasLength()) "$type(${column.length})" else type
            ColumnType2.NUMERIC -> when {
                // A type named decimal with length 10 and 2 decimals gives decimal(10,2). Decimals
                // without a length are dropped, so the result is just decimal.
                column.hasLength() && column.hasDecimal() -> "$type(${column.length},${column.decimal})"
                column.hasLength() -> "$type(${column.length})"
                else -> type
            }
            else -> type
        }
    }

    /**
     * The default is appended as written rather than as a literal, so a text default has to carry
     * its own quotes. A blank default is left out.
     */
    fun columnDefinition(column: Column): String =
        quote(column.name) + " " + typeOf(column) +
                (if (column.isMandatory) " NOT NULL" else "") +
                (if (!column.defaultValue.isNullOrBlank()) " DEFAULT " + column.defaultValue else "")

    /**
     * Maps each of the five actions to its SQL words; foreignKeyDefinition calls it only for
     * actions other than noAction.
     */
    protected fun action(action: ForeignKeyAction): String = when (action) {
        ForeignKeyAction.cascade -> "CASCADE"
        ForeignKeyAction.setNull -> "SET NULL"
        ForeignKeyAction.setDefault -> "SET DEFAULT"
        ForeignKeyAction.restrict -> "RESTRICT"
        ForeignKeyAction.noAction -> "NO ACTION"
    }

    /**
     * The referenced table is qualified through the pair's schema mapping, but the constraint name
     * is not. Source and target columns are listed in their own orders, so the two lists pair up
     * by position.
     */
    fun foreignKeyDefinition(pair: SyncPair?, fk: ForeignKey): String =
        "CONSTRAINT " + quote(fk.name) + " FOREIGN KEY (" + columnList(fk.sourceAttributes) + ") REFERENCES " +
                qualified(pair, fk.targetEntity) + " (" + columnList(fk.targetAttributes) + ")" +
                (if (fk.deleteAction != ForeignKeyAction.noAction) " ON DELETE " + action(fk.deleteAction) else "") +
                (if (fk.updateAction != ForeignKeyAction.noAction) " ON UPDATE " + action(fk.updateAction) else "")

    /**
     * Null statements reach AlterScript.add unchanged. The unit, null included, is added as a
     * dependency with level 0, and the script is returned from setSortOrder.
     */
    protected fun script(vararg statements: String?, unit: AbstractUnit? = null, order: Int = AlterScript.DEFAULT_ORDER): AlterScript {
        val script = AlterScript(dbms.dbId)
        statements.forEach { script.add(it) }
        script.addDependency(unit, 0)
        return script.setSortOrder(order)
    }

    /**
     * Doubles every single quote, so it's becomes 'it''s'.
     */
    protected fun literal(text: String): String = "'" + text.replace("'", "''") + "'"

    /** A view or type script is either the whole CREATE statement or only its body. */
    protected fun createStatement(script: String?, head: String): String? {
        // Trims blanks, then any trailing semicolons; a null script gives null, which script()
        // then hands to add.
        val text = script?.trim()?.trimEnd(';') ?: return null
        // A text starting with create, in any case, is kept whole; otherwise the head goes in
        // front, so select 1 for view v gives CREATE VIEW v AS select 1.
        return if (text.startsWith("create", ignoreCase = true)) text else "$head $text"
    }
}

class AlterTable(dbms: Dbms) : AlterStatements(dbms) {

    /**
     * Lists the columns, then the primary key, then the check constraints that have text, then the
     * foreign keys the caller passes in. Indexes other than the primary key, unique keys included,
     * follow as separate statements from createIndex in the same script.
     */
    fun create(pair: SyncPair?, table: Table, foreignKeys: List<ForeignKey>): AlterScript {
        val lines = ArrayList<String>()
        table.columns.forEach { lines.add(columnDefinition(it)) }
        table.primaryKey?.let { lines.add("CONSTRAINT " + quote(it.name) + " PRIMARY KEY (" + columnList(it.columns) + ")") }
        table.constraints.filter { !it.text.isNullOrBlank() }.forEach { lines.add(constraintDefinition(it)) }
        foreignKeys.forEach { lines.add(foreignKeyDefinition(pair, it)) }
        val script = script("CREATE TABLE " + qualified(pair, table) + " (\n\t" + lines.joinToString(",\n\t") + "\n)", unit = table)
        table.indexes.filter { it.type != IndexType.PRIMARY_KEY }.forEach { script.addAll(createIndex(pair, it)) }
        return script
    }

    /**
     * Only the schema name is written, after the pair's mapping, so the created schema is the one
     * the database side uses.
     */
    fun createSchema(pair: SyncPair?, schema: Schema): AlterScript = script("CREATE SCHEMA " + quote(schemaName(pair, schema)), unit = schema)

    /**
     * Sorted at DROP_ORDER + 100, a different order from the table and column drops, which use
     * DROP_ORDER.
     */
    fun dropSchema(pair: SyncPair?, schema: Schema): AlterScript = script("DROP SCHEMA " + quote(schemaName(pair, schema)), order = AlterScript.DROP_ORDER + 100)

    /** Its foreign keys go first, so that no table dropped with it still refers to another. */
    fun drop(pair: SyncPair?, table: Table): AlterScript {
        val script = AlterScript(dbms.dbId)
        // Each foreign-key drop comes from AlterForeignKey and so carries DROP_FOREIGN_KEY_ORDER,
        // while the table drop carries DROP_ORDER.
        table.foreignKeys.forEach { script.addAll(AlterForeignKey(dbms).drop(pair, it)) }
        return script.addAll(script("DROP TABLE " + qualified(pair, table), order = AlterScript.DROP_ORDER))
    }

    /** The comments of the table and of its columns. */
    fun comments(pair: SyncPair?, table: Table): AlterScript {
        val script = AlterScript(dbms.dbId)
        // On MySQL a column comment goes with MODIFY COLUMN and the full column definition, so the
        // column's type, nullability and default are restated as well.
        if (isMySql) {
            table.comment?.let { script.add("ALTER TABLE " + qualified(pair, table) + " COMMENT = " + literal(it)) }
            table.columns.filter { it.comment != null }.forEach { script.add("ALTER TABLE " + qualified(pair, table) + " MODIFY COLUMN " + columnDefinition(it) + " COMMENT " + literal(it.comment)) }
        } else {
            table.comment?.let { script.add("COMMENT ON TABLE " + qualified(pair, table) + " IS " + literal(it)) }
            table.columns.filter { it.comment != null }.forEach { script.add("COMMENT ON COLUMN " + qualified(pair, table) + "." + quote(it.name) + " IS " + literal(it.comment)) }
        }
        // Adds the table as a dependency with level 1, where script() uses 0; no sort order is set
        // here.
        return script.addDependency(table, 1)
    }

    fun addColumn(pair: SyncPair?, column: Column): AlterScript =
        script("ALTER TABLE " + qualified(pair, column.entity) + " ADD " + columnDefinition(column), unit = column)

    /**
     * Names no unit as a dependency and carries only the drop order.
     */
    fun dropColumn(pair: SyncPair?, column: Column): AlterScript =
        script("ALTER TABLE " + qualified(pair, column.entity) + " DROP COLUMN " + quote(column.name), order = AlterScript.DROP_ORDER)

    /** Gives the column the type, nullability and default of the given one. */
    fun alterColumn(pair: SyncPair?, column: Column): AlterScript {
        val table = "ALTER TABLE " + qualified(pair, column.entity)
        // MySQL changes type, nullability and default together in one MODIFY COLUMN.
        if (isMySql) return script("$table MODIFY COLUMN " + columnDefinition(column), unit = column)
        val name = " ALTER COLUMN " + quote(column.name)
        // Outside MySQL, the type, nullability and default are each set by their own ALTER COLUMN,
        // in that order. Nullability is always stated, and a blank default gives DROP DEFAULT.
        return script(
            table + name + " TYPE " + typeOf(column),
            table + name + if (column.isMandatory) " SET NOT NULL" else " DROP NOT NULL",
            table + name + if (column.defaultValue.isNullOrBlank()) " DROP DEFAULT" else " SET DEFAULT " + column.defaultValue,
            unit = column,
        )
    }

    /**
     * Primary and unique keys become table constraints added with ALTER TABLE. Any other type
     * becomes CREATE INDEX, with UNIQUE only for UNIQUE_INDEX.
     */
    fun createIndex(pair: SyncPair?, index: Index): AlterScript = when (index.type) {
        IndexType.PRIMARY_KEY -> script("ALTER TABLE " + qualified(pair, index.entity) + " ADD CONSTRAINT " + quote(index.name) + " PRIMARY KEY (" + columnList(index.columns) + ")", unit = index)
        IndexType.UNIQUE_KEY -> script("ALTER TABLE " + qualified(pair, index.entity) + " ADD CONSTRAINT " + quote(index.name) + " UNIQUE (" + columnList(index.columns) + ")", unit = index)
        else -> script(
            "CREATE " + (if (index.type == IndexType.UNIQUE_INDEX) "UNIQUE " else "") + "INDEX " + quote(index.name) + " ON " + qualified(pair, index.entity) + " (" + columnList(index.columns) + ")",
            unit = index,
        )
    }

    fun dropIndex(pair: SyncPair?, index: Index): AlterScript {
        val table = "ALTER TABLE " + qualified(pair, index.entity)
        return script(
            when {
                // MySQL drops a primary key without naming it; other databases drop it as a named
                // constraint.
                index.type == IndexType.PRIMARY_KEY -> if (isMySql) "$table DROP PRIMARY KEY" else "$table DROP CONSTRAINT " + quote(index.name)
                // Outside MySQL a unique key is a constraint; on MySQL it falls through to DROP
                // INDEX ... ON its table.
                index.type == IndexType.UNIQUE_KEY && !isMySql -> "$table DROP CONSTRAINT " + quote(index.name)
                // On MySQL an index is dropped ON its table. Elsewhere the index name is qualified
                // with the table's schema and dropped on its own.
                isMySql -> "DROP INDEX " + quote(index.name) + " ON " + qualified(pair, index.entity)
                else -> "DROP INDEX " + qualified(pair, index.entity.schema, index.name)
            },
            order = AlterScript.DROP_ORDER,
        )
    }

    fun constraintDefinition(constraint: Constraint): String {
        val text = constraint.text.trim()
        // Wraps the check text in brackets unless it already starts with one, so a > 0 becomes
        // CHECK (a > 0). A text such as (a) or (b) is kept as it is.
        return "CONSTRAINT " + quote(constraint.name) + " CHECK " + if (text.startsWith("(")) text else "($text)"
    }

    fun addConstraint(pair: SyncPair?, constraint: Constraint): AlterScript =
        script("ALTER TABLE " + qualified(pair, constraint.entity) + " ADD " + constraintDefinition(constraint), unit = constraint)

    /**
     * MySQL removes a check with DROP CHECK; other databases use DROP CONSTRAINT.
     */
    fun dropConstraint(pair: SyncPair?, constraint: Constraint): AlterScript =
        script("ALTER TABLE " + qualified(pair, constraint.entity) + (if (isMySql) " DROP CHECK " else " DROP CONSTRAINT ") + quote(constraint.name), order = AlterScript.DROP_ORDER)

    /** Renames a unit from its name to the given one. */
    fun rename(pair: SyncPair?, unit: AbstractUnit, newName: String): AlterScript = when (unit) {
        is Table -> script("ALTER TABLE " + qualified(pair, unit) + " RENAME TO " + quote(newName))
        is Column -> script("ALTER TABLE " + qualified(pair, unit.entity) + " RENAME COLUMN " + quote(unit.name) + " TO " + quote(newName))
        is Index -> script(
            if (isMySql) "ALTER TABLE " + qualified(pair, unit.entity) + " RENAME INDEX " + quote(unit.name) + " TO " + quote(newName)
            else "ALTER INDEX " + qualified(pair, unit.entity.schema, unit.name) + " RENAME TO " + quote(newName)
        )
        is ForeignKey -> if (isMySql) {
            // On MySQL the foreign key is renamed by dropping it and adding a copy under the new
            // name, with the same target, actions and column pairs.
            val renamed = ForeignKey(unit.entity, newName, unit.targetEntity)
            renamed.deleteAction = unit.deleteAction
            renamed.updateAction = unit.updateAction
            // Pairs source and target columns by index, so the target list needs at least as many
            // entries as the source.
            unit.sourceAttributes.indices.forEach { renamed.addColumns(unit.sourceAttributes[it], unit.targetAttributes[it]) }
            AlterForeignKey(dbms).drop(pair, unit).addAll(AlterForeignKey(dbms).create(pair, renamed))
        } else script("ALTER TABLE " + qualified(pair, unit.entity) + " RENAME CONSTRAINT " + quote(unit.name) + " TO " + quote(newName))
        else -> AlterScript(dbms.dbId)
    }
}

class AlterForeignKey(dbms: Dbms) : AlterStatements(dbms) {

    fun create(pair: SyncPair?, fk: ForeignKey): AlterScript =
        script("ALTER TABLE " + qualified(pair, fk.entity) + " ADD " + foreignKeyDefinition(pair, fk), unit = fk)

    /**
     * Uses DROP_FOREIGN_KEY_ORDER, not the DROP_ORDER of the other drops.
     */
    fun drop(pair: SyncPair?, fk: ForeignKey): AlterScript =
        script("ALTER TABLE " + qualified(pair, fk.entity) + (if (isMySql) " DROP FOREIGN KEY " else " DROP CONSTRAINT ") + quote(fk.name), order = AlterScript.DROP_FOREIGN_KEY_ORDER)

    /**
     * False only for the MySql and MariaDb dbIds.
     */
    fun supportsComments(): Boolean = !isMySql

    /**
     * oldComment is not read. The text comes from fk.comment, and a null comment is written as the
     * empty literal ''.
     */
    fun comment(pair: SyncPair?, oldComment: String?, fk: ForeignKey): String =
        "COMMENT ON CONSTRAINT " + quote(fk.name) + " ON " + qualified(pair, fk.entity) + " IS " + literal(fk.comment ?: "")
}

class AlterView(dbms: Dbms) : AlterStatements(dbms) {

    /**
     * A null view script gives a script holding a null statement, through createStatement.
     */
    fun create(pair: SyncPair?, view: View): AlterScript = script(createStatement(view.script, "CREATE VIEW " + qualified(pair, view) + " AS"), unit = view)

    fun drop(pair: SyncPair?, view: View): AlterScript = script("DROP VIEW " + qualified(pair, view), order = AlterScript.DROP_ORDER)
}

class AlterMaterializedView(dbms: Dbms) : AlterStatements(dbms) {

    fun create(pair: SyncPair?, view: MaterializedView): AlterScript =
        script(createStatement(view.script, "CREATE MATERIALIZED VIEW " + qualified(pair, view) + " AS"), unit = view)

    fun drop(pair: SyncPair?, view: MaterializedView): AlterScript = script("DROP MATERIALIZED VIEW " + qualified(pair, view), order = AlterScript.DROP_ORDER)
}

/** Procedures, functions and triggers: their text is the whole CREATE statement. */
class AlterPlSql(dbms: Dbms) : AlterStatements(dbms) {

    /**
     * The text is used whole, trimmed and without trailing semicolons; pair is not read.
     */
    fun create(pair: SyncPair?, sql: Sql): AlterScript = script(sql.text?.trim()?.trimEnd(';'), unit = sql)

    /**
     * Outside MySQL a trigger with an owning table is dropped ON that table. A rule without an
     * owning table, or any other Sql kind, gives a null statement.
     */
    fun drop(pair: SyncPair?, sql: Sql): AlterScript = script(
        when (sql) {
            is Trigger -> "DROP TRIGGER " + qualified(pair, sql.schema, sql.name) + if (!isMySql && sql.owningTable != null) " ON " + qualified(pair, sql.owningTable) else ""
            is Function -> "DROP FUNCTION " + qualified(pair, sql.schema, sql.name)
            is Procedure -> "DROP PROCEDURE " + qualified(pair, sql.schema, sql.name)
            is Rule -> sql.getOwningTable()?.let { "DROP RULE " + quote(sql.name) + " ON " + qualified(pair, it) }
            else -> null
        },
        order = AlterScript.DROP_ORDER,
    )
}

class AlterUserDataType(dbms: Dbms) : AlterStatements(dbms) {

    /**
     * The type's parent is cast to Schema: a null parent leaves the name unqualified, and a parent
     * of another kind throws ClassCastException.
     */
    fun create(pair: SyncPair?, type: UserDataType): AlterScript =
        script(createStatement(type.script, "CREATE TYPE " + qualified(pair, type.parent as Schema?, type.name) + " AS"), unit = type)

    fun drop(pair: SyncPair?, type: UserDataType): AlterScript =
        script("DROP TYPE " + qualified(pair, type.parent as Schema?, type.name), order = AlterScript.DROP_ORDER)
}
