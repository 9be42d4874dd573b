/*
 * Exercises the data generator's rules. A UUID pattern must expand to exactly 32 hex digits, and
 * rows a unique key refuses are counted as failed. SQL joins parsed by StatementParser become
 * virtual foreign key suggestions unless a real key covers them. The two database tests create
 * their own schema, import it into a Project where needed, and drop it with cascade in a finally
 * block.
 */
package unnamed

import com.alravia.dbschema.schema.GeneratorTable
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.VirtualForeignKeySuggestion.Status
import java.text.ParseException
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The generator's patterns and failed rows, and how joins become suggestions; the database parts need PG_TEST_PORT. */
class DataGeneratorRulesTest {

    @Test
    fun aUuidPatternMustGive32HexDigits() {
        // f{16} gives 16 digits and 0{15}a gives 16 more, 32 in all, and they fill the UUID in
        // order; the pattern's dash has no bearing on where the UUID's dashes fall. [0-9]{31} is
        // one digit short and throws ParseException, and an empty pattern still yields a UUID.
        assertEquals(UUID.fromString("ffffffff-ffff-ffff-0000-00000000000a"),
            UuidGenerator("pattern=f{16}-0{15}a", 0, 32).generate(null, null))
        assertThrows(ParseException::class.java) { UuidGenerator("pattern=[0-9]{31}", 0, 32).generate(null, null) }
        assertTrue(UuidGenerator("", 0, 32).generate(null, null) is UUID)
    }

    @Test
    fun rowsTheDatabaseRefusesAreCountedAsFailedAndTheRunStops() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        connector.connect().use { c -> c.createStatement().use { it.execute("create schema dt_rules; create table dt_rules.dt_tag (id int primary key, label varchar(10) not null unique)") } }
        try {
            val project = Project("shop", "PostgreSQL")
            // The schema is read back into the Project, so the table carries the database's own
            // columns and keys.
            connector.startEnvoy("Import").use { BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, it), listOf("dt_rules")) }
            val table = project.getSchema("dt_rules")!!.getTable("dt_tag")!!
            // one label only: the second row and every later one break the unique key
            table.getColumns().getByName("label")!!.generatorPattern = "same"
            table.generatorRowsCount = 5
            val generated = GeneratorTable(table)
            connector.startEnvoy("Generate").use { InsertTask(it, generated).run() }
            // Only the first row gets past the unique label. The test expects one success, a
            // failed count of five and a duplicate key message among the warnings, and the table
            // then holds exactly one row.
            assertEquals(1, generated.succeedCount)
            assertEquals(5, generated.failedCount)
            assertTrue(generated.warnings.any { "duplicate key" in it }, generated.warnings.toString())
            connector.connect().use { c -> c.createStatement().use { st -> st.executeQuery("select count(*) from dt_rules.dt_tag").use { it.next(); assertEquals(1, it.getInt(1)) } } }
        } finally {
            connector.connect().use { c -> c.createStatement().use { it.execute("drop schema dt_rules cascade") } }
        }
    }

    @Test
    fun joinsBecomeSuggestionsTowardsThePrimaryKeyUnlessAForeignKeyCoversThem() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        connector.connect().use { c ->
            c.createStatement().use {
                // dt_b has a real foreign key on a_id and two plain columns. a_code matches dt_a's
                // non-key code column, and c_id matches dt_c's primary key.
                it.execute("create schema dt_joins; create table dt_joins.dt_a (id int primary key, code int); " +
                        "create table dt_joins.dt_b (id int primary key, a_id int references dt_joins.dt_a (id), a_code int, c_id int); create table dt_joins.dt_c (id int primary key)")
            }
        }
        try {
            val parser = StatementParser(connector)
            // the referenced side is the primary key, whichever side of '=' it is on; a FROM list joins in WHERE
            assertEquals(listOf("dt_b.c_id \u2192 dt_c.id" to Status.PRIMARY_KEY),
                parser.parse("SELECT * FROM dt_joins.dt_c c, dt_joins.dt_b b WHERE c.id = b.c_id").map { it.toString() to it.status })
            // a join the database's foreign key covers is no suggestion; one of two plain columns is, with the lower status
            assertEquals(listOf("dt_b.a_code \u2192 dt_a.code (no primary key)" to Status.COLUMNS),
                parser.parse("select * from dt_joins.dt_b b join dt_joins.dt_a a on b.a_id = a.id join dt_joins.dt_a a2 on b.a_code = a2.code").map { it.toString() to it.status })
            // A higher priority ranks a suggestion that ends at a primary key above one between
            // plain columns.
            assertTrue(Status.PRIMARY_KEY.priority() > Status.COLUMNS.priority())
        } finally {
            connector.connect().use { c -> c.createStatement().use { it.execute("drop schema dt_joins cascade") } }
        }
    }
}
