/*
 * Creates conn_docs with a JSONB column, fills three rows, and reverse-engineers the public schema
 * to check the tree of virtual sub-columns inferred under doc. The table is dropped in finally
 * inside the executor's use block, so it is removed before the connection closes.
 */
package unnamed

import com.alravia.dbschema.schema.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** A JSONB column of PostgreSQL is reverse-engineered with the structure of its values as nested virtual columns. */
class JsonColumnsTest {

    @Test
    fun jsonbValuesBecomeNestedColumns() {
        val connector = testConnector("PostgreSQL", "PG_TEST_PORT", "json")
        connector.startEnvoy("Import").use { executor ->
            executor.connection.createStatement().use { st ->
                st.execute("DROP TABLE IF EXISTS conn_docs")
                st.execute("CREATE TABLE conn_docs (id INT PRIMARY KEY, doc JSONB)")
            }
            // The ids are the list indexes 0 to 2. The third row stores SQL NULL through
            // setString(2, null).
            executor.prepare("INSERT INTO conn_docs VALUES (?, ?::jsonb)").use { ps ->
                listOf("""{"name":"a","address":{"city":"Graz","zip":8010},"tags":["x"]}""",
                    """{"name":null,"address":{"city":"Linz"},"items":[{"sku":"s1","qty":2},{"sku":"s2","gift":true}]}""", null)
                    .forEachIndexed { i, json -> ps.setInt(1, i); ps.setString(2, json); ps.executeUpdate() }
            }
            try {
                val project = Project("json", "PostgreSQL")
                BaseSchemaImporter("PostgreSQL").importSchemas(ProgressMonitor(project, executor), listOf("public"))
                val doc = project.getSchema("public")!!.getTable("conn_docs")!!.getColumns().getByName("doc")!!
                // Renders a column as name:type, appends [] for a JSON array, and recurses into
                // sub-columns inside parentheses. For example, an array column holding objects
                // with qty renders as items:_array[](qty:_number).
                fun tree(c: com.alravia.dbschema.schema.Column): String = c.name + ":" + c.dataType.name +
                    (if (c.contentType == ContentType2.JSON_ARRAY) "[]" else "") +
                    c.getSubColumns().joinToString(",", "(", ")") { tree(it) }.takeIf { c.getSubColumns().isNotEmpty() }.orEmpty()
                // in the key order of jsonb values; a null and a missing key leave the known structure
                assertEquals("doc:jsonb(name:_string,tags:_array[],address:_object(zip:_number,city:_string),items:_array[](qty:_number,sku:_string,gift:_boolean))", tree(doc))
                assertEquals(true, doc.getSubColumns().all { it.isVirtual })
            } finally {
                executor.connection.createStatement().use { it.execute("DROP TABLE conn_docs") }
            }
        }
    }
}
