/*
 * Generates test rows for one table. initialize picks a generator for each top-level column by its
 * generic type. learnFkColumnValues must run after it, since it swaps in generators that draw
 * foreign-key values from the referenced tables and continue numeric primary keys past their
 * current maximum. buildSQL names the columns that have a generator and are not filled by the
 * database. generateValuesSet gives a value for every column with a generator. insertMore stops
 * once the success or failure count reaches the table's row count.
 */
package com.alravia.dbschema.schema

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.generator.engine.generators.Generator
import unnamed.ColumnType2
import unnamed.PatternSource
import unnamed.QueryExecutor
import unnamed.TypeCategory
import unnamed.UuidGenerator
import java.math.BigDecimal
import java.sql.Date
import java.sql.Timestamp

/**
 * The test-data generator's state for one table: a generator by column, the values each foreign-key
 * column takes from its referenced table, the count of rows inserted and failed, and the warnings.
 */
class GeneratorTable(val table: Table) {

    /**
     * Both counts are reset by initialize and otherwise changed only through the increase methods.
     */
    var succeedCount = 0
        private set
    var failedCount = 0
        private set
    val warnings = mutableListOf<String>()

    /**
     * Ordered as initialize added the columns, in table order; replacing a column's generator
     * keeps its place.
     */
    private val generators = LinkedHashMap<Column, Generator>()
    private val dbms = Dbms.get(table.dbId)

    fun initialize() {
        succeedCount = 0
        failedCount = 0
        generators.clear()
        // Each generator gets the column's position in table.attributes; a column with a parent
        // column, or of a type generatorFor does not handle, gets no generator.
        table.attributes.forEachIndexed { i, column ->
            if (column.parentColumn == null) generatorFor(column, i)?.let { generators[column] = it }
        }
    }

    fun columnHasActiveGenerator(column: Column): Boolean = generators.containsKey(column)

    /** The database gives the column its value (an identity, or a default taken from a sequence). */
    fun columnHasSequence(column: Column): Boolean =
        column.isIdentity || column.defaultValue?.contains("nextval(", true) == true

    /**
     * Kept in table column order, so the column list and the placeholders in buildSQL line up.
     */
    private fun insertedColumns() = table.attributes.filter { columnHasActiveGenerator(it) && !columnHasSequence(it) }

    fun buildSQL(): String {
        val columns = insertedColumns()
        // For schema s, table t and inserted columns a and b, this gives INSERT INTO s.t (a, b)
        // VALUES (?, ?), each name quoted by the DBMS.
        return "INSERT INTO " + dbms.quote(table.schema.name) + "." + dbms.quote(table.name) +
                " (" + columns.joinToString(", ") { dbms.quote(it.name) } + ") VALUES (" + columns.joinToString(", ") { "?" } + ")"
    }

    /**
     * The values the foreign-key columns may take: those the referenced columns have in the database now;
     * the numbering of a numeric primary key goes on after its highest value.
     */
    fun learnFkColumnValues(connection: QueryExecutor) {
        for (fk in table.foreignKeys) {
            val target = fk.targetEntity
            // zip pairs source and referenced columns by position, stopping at the shorter list.
            fk.sourceAttributes.zip(fk.targetAttributes).forEach { (source, referenced) ->
                val values = mutableListOf<Any?>()
                connection.prepare("SELECT DISTINCT " + dbms.quote(referenced.name) + " FROM " + dbms.quote(target.schema.name) + "." + dbms.quote(target.name)).use { st ->
                    st.executeQuery().use { rs -> while (rs.next() && values.size < MAX_KEYS) values.add(rs.getObject(1)) }
                }
                // Replaces the type-based generator even when no values were found, in which case
                // the column gets null.
                generators[source] = KeyGenerator(values)
            }
        }
        // Only key columns whose generator is still a NumberGenerator, so a key column that is
        // also a foreign key keeps the KeyGenerator set just above.
        for (column in table.primaryKey?.columns.orEmpty()) {
            if (generators[column] is NumberGenerator) {
                connection.prepare("SELECT MAX(" + dbms.quote(column.name) + ") FROM " + dbms.quote(table.schema.name) + "." + dbms.quote(table.name)).use { st ->
                    st.executeQuery().use { rs ->
                        rs.next()
                        // An empty table gives a NULL maximum, so counting starts at 0 and the
                        // first value is 1; a maximum of 41 gives 42, then 43.
                        generators[column] = CounterGenerator((rs.getObject(1) as? Number)?.toLong() ?: 0L)
                    }
                }
            }
        }
    }

    fun resetForeignKeyGenerators() {
        // Puts type-based generators back on the foreign-key columns, undoing learnFkColumnValues
        // for them but not for the primary-key counters.
        for (fk in table.foreignKeys) fk.sourceAttributes.forEach { column -> generatorFor(column, table.attributes.indexOf(column))?.let { generators[column] = it } }
    }

    /** More rows are wanted: fewer than the table's row count went in, and fewer than that failed. */
    fun insertMore(): Boolean = succeedCount < table.generatorRowsCount && failedCount < table.generatorRowsCount

    fun generateValuesSet(): Map<Column, Any?> {
        val values = HashMap<Column, Any?>()
        for ((column, generator) in generators) {
            val nulls = column.generatorNullsPercentage
            // For a column that is not mandatory with nulls percentage p, null comes when a random
            // 0..99 is below p: p = 25 gives null about a quarter of the time, p = 0 never.
            values[column] = if (!column.isMandatory && column.hasGeneratorNullsPercentage() && generator.random().nextInt(100) < nulls) null
            else generator.generate(this, column)
        }
        return values
    }

    fun increaseSucceedCount(count: Int) {
        succeedCount += count
    }

    fun increaseFailedCount() {
        failedCount++
    }

    fun createFlatTextWarn(text: String) {
        warnings.add(text)
    }

    private fun generatorFor(column: Column, index: Int): Generator? {
        val type = column.dataType?.valueType ?: return null
        // A length of 0 means the text is not cut.
        val length = if (column.hasLength()) column.length else 0
        val pattern = column.generatorPattern
        return when {
            // UUID is tested before the categories.
            type == ColumnType2.UUID -> UuidGenerator(pattern?.let { "pattern=$it" } ?: "", index, 32)
            type.category == TypeCategory.NUMBER -> NumberGenerator(type, column.decimal, index)
            type.category == TypeCategory.STRING -> TextGenerator(pattern ?: "[A-Z][a-z]{3,9}", index, length)
            type.category == TypeCategory.BOOLEAN -> BooleanGenerator(index)
            type.category == TypeCategory.DATE -> DateGenerator(type, index)
            else -> null
        }
    }

    private class NumberGenerator(private val type: ColumnType2, private val decimal: Int, column: Int) : Generator(column, 0) {
        override fun generate(generatorTable: GeneratorTable?, column: Column?): Any = when (type) {
            ColumnType2.SHORT -> random().nextInt(1000)
            ColumnType2.DOUBLE, ColumnType2.FLOAT, ColumnType2.NUMERIC ->
                BigDecimal.valueOf(random().nextInt(1_000_000).toLong(), decimal.coerceIn(0, 2))
            else -> random().nextInt(100_000)
        }
    }

    private class CounterGenerator(private var last: Long) : Generator(0, 0) {
        /**
         * Pre-increment, so each call returns one more than the last.
         */
        override fun generate(generatorTable: GeneratorTable?, column: Column?): Any = ++last
    }

    private class KeyGenerator(private val keys: List<Any?>) : Generator(0, 0) {
        override fun generate(generatorTable: GeneratorTable?, column: Column?): Any? =
            if (keys.isEmpty()) null else keys[random().nextInt(keys.size)]
    }

    private class TextGenerator(pattern: String, column: Int, private val length: Int) : Generator(column, length) {
        private val source = PatternSource(pattern, 0, length)
        /**
         * take cuts the text to length only when length is positive.
         */
        override fun generate(generatorTable: GeneratorTable?, column: Column?): Any = source.nextValue().let { if (length > 0) it.take(length) else it }
    }

    private class BooleanGenerator(column: Int) : Generator(column, 0) {
        override fun generate(generatorTable: GeneratorTable?, column: Column?): Any = random().nextBoolean()
    }

    private class DateGenerator(private val type: ColumnType2, column: Int) : Generator(column, 0) {
        override fun generate(generatorTable: GeneratorTable?, column: Column?): Any {
            // Goes back a random whole number of hours, up to 8759, at 3,600,000 ms each, so the
            // date falls in the past year; TIMESTAMP keeps the time, other types get a
            // java.sql.Date.
            val millis = System.currentTimeMillis() - random().nextInt(365 * 24) * 3_600_000L
            return if (type == ColumnType2.TIMESTAMP) Timestamp(millis) else Date(millis)
        }
    }

    companion object {
        /** The most referenced keys read for a foreign-key column. */
        private const val MAX_KEYS = 10_000
    }
}
