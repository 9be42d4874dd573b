/*
 * Checks naming and lookup rules of the in-memory schema model. New table and column names that
 * clash when case is ignored get a number appended. Lookups find tables, views and dotted
 * sub-column paths, and give null for names that don't exist. ForeignKeyLoader collects key
 * definitions first and builds the relations later, generating names for keys that have none. The
 * tests share one PostgreSQL project and type set.
 */
package com.alravia.dbschema.schema

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.DbmsTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import unnamed.ColumnType2
import unnamed.ForeignKeyLoader
import unnamed.TableMap

class ModelRulesTest {

    /**
     * JUnit makes a new test class instance for each test method by default, so every test starts
     * from an empty project.
     */
    private val project = Project("p", "PostgreSQL")
    private val types = DbmsTypes.forDbms("PostgreSQL")

    @Test
    fun `names stay unique in a folder, compared ignoring case`() {
        val schema = project.createSchema("s")
        assertEquals("orders", schema.createTable("orders").name)
        // ORDERS clashes with orders when case is ignored, so 1 is appended while the requested
        // case is kept. The third request gets 2 because orders1 would clash with ORDERS1.
        assertEquals("ORDERS1", schema.createTable("ORDERS").name)
        assertEquals("orders2", schema.createTable("orders").name)
        // The lookup also ignores case, so "Orders" finds the first table, named orders.
        val table = schema.getTable("Orders")!!
        assertEquals("id", table.createColumn("id", types.getType("integer")).name)
        assertEquals("ID1", table.createColumn("ID", types.getType("integer")).name)
        // getOrCreateTable returns the existing orders instead of making orders3. For fresh, which
        // is absent, it creates the table.
        assertEquals("orders", TableMap(schema).getOrCreateTable("orders")!!.name)
        assertEquals("fresh", TableMap(schema).getOrCreateTable("fresh")!!.name)
        assertSame(schema.getTable("fresh"), schema.getTableOrViewMatView("FRESH"))
    }

    @Test
    fun `lookups by name reach views and sub-columns, and a missing name gives null`() {
        val schema = project.createSchema("s")
        val view = schema.createView("v")
        val address = view.createColumn("address", types.getDataType(ColumnType2.JSON))
        val city = address.createSubColumn("city", types.getDataType(ColumnType2.VARCHAR))
        assertSame(view, schema.getTableOrViewMatView("v"))
        // getTable does not return views, while getTableOrViewMatView does.
        assertNull(schema.getTable("v"))
        // A dotted path walks into sub-columns, and an unknown last segment gives null rather than
        // throwing.
        assertSame(city, view.getColumnByNameOrPath("address.city"))
        assertEquals("address.city", city.nameWithPath)
        assertNull(view.getColumnByNameOrPath("address.zip"))
        // The schema is matched by name ignoring case, even though it belongs to a project for
        // another database.
        assertSame(schema, project.getSimilarSchema(Project("other", "MySql").createSchema("S")))
        assertEquals("varchar", types.getDataType(ColumnType2.VARCHAR).name)
        // The same ColumnType2 resolves to each database's own type name: varchar here, and int on
        // MySQL.
        assertEquals("int", DbmsTypes.forDbms("MySql").getDataType(ColumnType2.INTEGER).name)
    }

    @Test
    fun `foreign key ends pair up and a key without a name gets one cut to the database limit`() {
        val schema = project.createSchema("s")
        // The long target table name pushes the generated key name past PostgreSQL's limit, so the
        // name is cut down.
        val customers = schema.createTable("customers_with_a_rather_long_name_to_reach_the_postgresql_limit")
        val orders = schema.createTable("orders")
        val id = customers.createColumn("id", types.getType("integer"))
        val customerId = orders.createColumn("customer_id", types.getType("integer"))

        val loader = ForeignKeyLoader()
        // The pair naming the column "nothing", which doesn't exist, is left out. The second key
        // has no pairs at all but still becomes a relation.
        loader.addForeignKey(null, orders, customers).apply { addColumnPair("customer_id", "id"); addColumnPair("nothing", "") }
        loader.addForeignKey(null, orders, customers)
        loader.createRelations()

        val (first, second) = orders.foreignKeys
        // The first generated name is exactly as long as the database limit.
        assertEquals(Dbms.get("postgresql").getMaxForeignKeyNameLength().get(), first.name.length)
        // The second key gets the same generated name with 1 appended.
        assertEquals(first.name + "1", second.name)
        assertEquals(listOf(customerId), first.sourceAttributes)
        assertEquals(listOf(id), first.targetAttributes)
        // The target table lists both keys among its imported relations, in creation order.
        assertEquals(listOf(first, second), customers.importedRelations)
    }
}
