package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.SimpleStatement
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Constraint
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Sequence
import com.alravia.dbschema.schema.Table

import java.util.regex.Pattern

import org.apache.logging.log4j.LogManager

/**
 * Generates default names for various database schema objects based on the
 * configured DBMS naming conventions and diagram model context.
 *
 * Supports placeholders for table, primary key and column.
 */
class ObjectNameGenerator(private val schema: Schema) {
    /**
     * Generates a default index name based on the index type.
     *
     * Naming conventions are DBMS-specific and may include placeholders such as:
     * [SchemaProperty.table], [SchemaProperty.column].
     *
     * @param table the entity the index belongs to
     * @param type the index type
     * @return a valid, unique index name
     */
    fun defaultIndexName(table: TableEntity, type: IndexType, column: Column? = null): String {
        val dbms = Dbms.forDbId(schema.project.dbId)
        var pattern =  when (type) {
            IndexType.PRIMARY_KEY -> {
                dbms.defaultPrimaryKeyName.value()
            }

            IndexType.UNIQUE_INDEX, IndexType.UNIQUE_KEY -> {
                dbms.defaultUniqueKeyName.value()
            }

            IndexType.NORMAL -> {
                dbms.defaultIndexName.value()
            }

            IndexType.PARTITION -> {
                dbms.defaultPartitionName.value()
            }

            IndexType.SORT -> {
                dbms.defaultSortName.value()
            }

            IndexType.CLUSTER -> {
                dbms.defaultClusterName.value()
            }

            IndexType.INDEX1 -> {
                dbms.defaultIndex1Name.value()
            }

            IndexType.INDEX2 -> {
                dbms.defaultIndex2Name.value()
            }
        }
        // This fallback applies to every index type whose DBMS pattern is null or blank.
        if ( pattern.isNullOrBlank() ){
            pattern = "idx_" + table.name
        }
        // The name limit minus five is split between table and column. For example, a limit of 30
        // gives 12 characters each. A limit below 5 gives a negative length, which take rejects.
        val maxPartLength = (dbms.maxColumnNameLength.value() - 5) / 2
        var name = SimpleStatement(pattern)
            .set(SchemaProperty.table, table.name.take(maxPartLength))
            .set(SchemaProperty.column, (column?.name ?: "").take(maxPartLength)).toString()
        // Only one trailing underscore is removed, for example one left behind when the column
        // part is empty.
        if ( name.endsWith("_")) {
            name = name.substring(0, name.length - 1)
        }
        // Uniqueness is checked case-insensitively against indexes only.
        return dbms.toDefaultCases( makeUnique(Index::class.java, name ))
    }

    /**
     * Makes the given name unique among the schema objects of the given class.
     *
     * @param type the class type (e.g. Index, ForeignKey)
     * @param name the base name
     * @return a valid, unique name
     */
    fun uniqueName(type: Class<*>, name: String): String {
        return makeUnique(type, name)
    }

    /**
     * Generates a default name for a foreign key constraint.
     *
     * @param table the FK source table
     * @param pk the FK target table
     * @return a valid, unique foreign key name
     */
    fun defaultForeignKeyName(table: TableEntity, pk: TableEntity?, column: Column?): String {
        val dbms = Dbms.forDbId(schema.project.dbId)
        var pattern  = dbms.defaultForeignKeyName.stringValue()
        if ( pattern.isBlank() ){
            pattern = "fk_" + table.name
        }
        var name: String
        // Whole objects are passed here, not truncated names. Any failure falls back to "fk_" plus
        // the table name and is logged.
        try {
            name = SimpleStatement(pattern)
                .set(SchemaProperty.table, table)
                .set(SchemaProperty.pk, pk)
                .set(SchemaProperty.column, column).toString()
        } catch (e: Throwable) {
            name = "fk_" + table.name
            logger.log(e)
        }
        if ( name.endsWith("_")) {
            name = name.substring(0, name.length - 1)
        }
        return dbms.toDefaultCases( makeUnique(ForeignKey::class.java, name))
    }

    /**
     * Generates a default name for a constraint used by the entity.
     *
     * @param table the table or view that owns the constraint
     * @return a valid, unique constraint name
     */
    fun defaultConstraintName(table: TableEntity, column_: Column?): String {
        val dbms = Dbms.forDbId(schema.project.dbId)
        var pattern = dbms.defaultConstraintName.value()
        if ( pattern.isNullOrBlank() ){
            pattern = "ck_" + table.name
        }

        var name  = SimpleStatement(pattern).set(SchemaProperty.table, table).set(SchemaProperty.column, column_).toString()
        if ( name.endsWith("_")) {
            name = name.substring(0, name.length-1)
        }

        return dbms.toDefaultCases( makeUnique(Constraint::class.java, name))
    }

    /**
     * Generates a default name for a sequence.
     *
     * @return a valid, unique sequence name
     */
    fun defaultSequenceName(): String {
        val dbms = Dbms.forDbId(schema.project.dbId)
        var pattern = dbms.defaultSequenceName.value()
        if ( pattern.isNullOrBlank() ){
            pattern = "seq"
        }
        var name = SimpleStatement(pattern).toString()
        if ( name.endsWith("_")) {
            name = name.substring(0, name.length - 1)
        }
        return dbms.toDefaultCases( makeUnique(Sequence::class.java, name) )
    }


    /**
     * Generates a default name for a table.
     *
     * @return a valid, unique table name
     */
    fun defaultTableName(): String {
        val dbms = Dbms.forDbId(schema.project.dbId)
        var pattern = dbms.defaultTableName.value()
        if ( pattern.isNullOrBlank() ){
            pattern = "table"
        }
        var name = SimpleStatement(pattern).toString()
        if (name.endsWith("_")) {
            name = name.substring(0, name.length - 1)
        }
        return dbms.toDefaultCases( makeUnique(Table::class.java, name))
    }

    /**
     * Generates a unique name for a given class by checking against existing names
     * in the specified schema. Appends a numeric suffix if necessary.
     *
     * @param type the class type (e.g. Index, ForeignKey)
     * @param name the base name
     * @return a valid, unique name
     */
    private fun makeUnique(type: Class<*>, name: String): String {
        // A trailing "_digits" is treated as a counter to continue from. "orders_3" tries orders_3
        // and then orders_4, while "orders" tries orders, then orders_0, orders_1. A base ending
        // in "_" starts at 0, so "idx_" gives "idx__0". A digit run too long for a Long fails in
        // toLong.
        var base = Dbms.forUnit(schema).toDefaultCases(name)
        var suffix = -1L
        val matcher = numberSuffixPattern.matcher(base)
        if (matcher.matches()) {
            base = matcher.group(1)
            val digits = matcher.group(2)
            suffix = digits.toLong()
        }
        if ( base.endsWith("_") ){
            suffix = 0
        }
        // Ends at the first candidate not found in the schema tree.
        while (true) {
                        val candidate = base + (if (suffix > -1) "_" + suffix else "")
            if (!TreeNameFinder.containsNamed(schema, type, candidate)) {
                return candidate
            }
            suffix++
        }
    }

    companion object {
        private val logger = LogWrapper(LogManager.getLogger(Companion::class.java.name.replace("\$Companion", "")))
        /**
         * The greedy first group splits only the last number off, so "a_1_2" gives base "a_1" and
         * counter 2.
         */
        private val numberSuffixPattern: Pattern = Pattern.compile("(.*)_(\\d+)$", Pattern.CASE_INSENSITIVE)
    }
}
