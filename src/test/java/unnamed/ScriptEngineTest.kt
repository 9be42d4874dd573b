/*
 * Covers the shared Groovy engine for statements, sync filter scripts and statement templates,
 * plus how the DDL parser and Dbms name and quote identifiers. Statements are evaluated against a
 * Binding holding a groovy.sql.Sql. Filter scripts run against a SyncPair and write Ok or the
 * error text to the given stream. SimpleStatement fills ${...} variables. The name tests parse DDL
 * into a Project and compare the index and foreign key names it keeps or generates on each DBMS.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.SimpleStatement
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.sql.parser.DDLParser
import groovy.lang.Binding
import groovy.sql.Sql
import java.io.ByteArrayOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.CsvSource

/**
 * The shared Groovy engine: statements with `sql` bound, sync filter scripts, statement templates; and the
 * DBMS name patterns the templates fill.
 */
class ScriptEngineTest {

    @Test
    fun groovyStatementRunsWithSqlBound() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "test")
        connector.startEnvoy("Script").use { ex ->
            val binding = Binding().apply { setVariable("sql", Sql(ex.connection)) }
            // The Groovy result is compared with the same query run directly through Sql, so the
            // test needs no fixed customer names.
            val names = EngineProvider.getEngine().eval(binding, "sql.rows('SELECT name FROM customers ORDER BY id').collect { it.name }")
            assertEquals(Sql(ex.connection).rows("SELECT name FROM customers ORDER BY id").map { it["name"] }, names)
        }
    }

    @Test
    fun filterScriptPrunesThePairAndReportsErrors() {
        val model = Project("a", "PostgreSQL").also { DDLParser(it).splitAndParse("CREATE TABLE t1 (id int); CREATE TABLE t2 (id int);") }
        val pair = SyncPair(model, Project("b", "PostgreSQL"))
        val out = ByteArrayOutputStream()
        // SyncFilter comes from the default imports; the script's value is the filter
        ScriptRunner.runFilterScript(pair, "{ diff -> diff.pair.unit.name != 't2' } as SyncFilter", out)
        assertEquals("Ok", out.toString())
        // After the filter only t2 is left among the differences, the one table for which the
        // closure returns false.
        assertEquals(listOf("t2"), pair.allDifferences().map { it.pair.unit!!.name })

        val failed = ByteArrayOutputStream()
        ScriptRunner.runFilterScript(pair, "no such thing", failed)
        // A script that cannot be resolved reports Groovy's missing-property message into the
        // stream rather than throwing out of runFilterScript.
        assertTrue(failed.toString().contains("No such property"), failed.toString())
    }

    @Test
    fun templatesFillVariablesAndNullPrintsEmpty() {
        assertEquals("a_b", SimpleStatement("\${table}_\${column}").set(SchemaProperty.table, "a").set(SchemaProperty.column, "b").toString())
        // A variable set to null prints as empty: table a with a null column gives a_.
        assertEquals("a_", SimpleStatement("\${table}_\${column}").set(SchemaProperty.table, "a").set(SchemaProperty.column, null).toString())
        // With the extra true argument, a variable never set stays in the output as written, so
        // ${pk} survives.
        assertEquals("x \${pk}", SimpleStatement("\${table} \${pk}", true).set(SchemaProperty.table, "x").toString())
    }

    @ParameterizedTest
    @CsvSource(
        "PostgreSQL, sync_a_pkey, sync_a_p_id_fkey, sync_a_q_id_fkey, sync_a_code_key",
        // one index name in a schema: the second table's primary key is numbered
        "MariaDb, primary_0, sync_a_ibfk_1, sync_a_ibfk_2, code",
    )
    /**
     * Two foreign keys to the same table make each DBMS's naming visible: PostgreSQL names them
     * after the column, MariaDB numbers them in order.
     */
    fun newKeysFollowTheDbmsNamePatterns(dbms: String, pk: String, fk1: String, fk2: String, unique: String) {
        val project = Project("p", dbms)
        DDLParser(project).apply {
            splitAndParse("CREATE TABLE sync_p (id int PRIMARY KEY); CREATE TABLE sync_a (id int PRIMARY KEY, code int, p_id int REFERENCES sync_p(id), " +
                "q_id int REFERENCES sync_p(id), UNIQUE (code));")
            generateForeignKeys()
        }
        val table = project.schemas.first().getTable("sync_a")!!
        // The primary key comes first among the indexes, then the unique key, e.g. sync_a_pkey
        // then sync_a_code_key on PostgreSQL.
        assertEquals(listOf(pk, unique), table.indexes.map { it.name })
        assertEquals(listOf(fk1, fk2), table.foreignKeys.map { it.name })
    }

    @Test
    fun givenKeyNamesCommentsAndTableOptionsAreKept() {
        val maria = Project("p", "MariaDb").also { DDLParser(it).splitAndParse(
            "CREATE TABLE t (id int COMMENT 'step 1) new', code int, UNIQUE KEY uk_code (code), KEY idx_Id (id)) ENGINE=InnoDB") }
        val t = maria.schemas.first().getTable("t")!!
        assertEquals(listOf("id", "code"), t.columns.map { it.name })
        assertEquals(listOf("uk_code", "idx_Id"), t.indexes.map { it.name })
        val pg = Project("q", "PostgreSQL").also { DDLParser(it).splitAndParse(
            "CREATE TABLE w (id int, note int) WITH (fillfactor=70); CREATE INDEX w_note ON w USING btree (note)") }
        val w = pg.schemas.first().getTable("w")!!
        assertEquals(listOf("id", "note"), w.columns.map { it.name })
        assertEquals(listOf("w_note"), w.indexes.map { it.name })
    }

    @Test
    fun namesAreQuotedWhenReservedOrNotInTheDefaultCase() {
        // A lower-case name that is not reserved stays bare. A reserved word or mixed case gets
        // double quotes on PostgreSQL, and a space makes MariaDB use backticks.
        assertEquals("orders", Dbms.get("PostgreSQL").quote("orders"))
        assertEquals("\"order\"", Dbms.get("PostgreSQL").quote("order"))
        assertEquals("\"Orders\"", Dbms.get("PostgreSQL").quote("Orders"))
        assertEquals("`my table`", Dbms.get("MariaDb").quote("my table"))
    }
}
