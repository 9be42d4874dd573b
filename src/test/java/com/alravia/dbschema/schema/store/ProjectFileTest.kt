/*
 * Checks that .dbs project files load into the model and save back unchanged. One test loads a
 * sample resource, checks its tables, keys, view and comments, and saves twice, requiring
 * identical text each time. Another loads inline XML whose foreign keys point forward into a later
 * schema, at a missing table and at a missing column. The last two tests check that a non-project
 * file is refused and that diagrams survive reopening, including their groups, callouts and
 * queries. All files are written into a per-test temporary folder.
 */
package com.alravia.dbschema.schema.store

import com.alravia.dbschema.schema.View
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import unnamed.ForeignKeyAction
import unnamed.IndexType
import java.io.File
import java.io.StringWriter
import unnamed.ModelSerializer
import unnamed.XmlWriter

class ProjectFileTest {

    @TempDir
    lateinit var dir: File

    /**
     * The sample is copied out of the classpath first, since saving and reopening need a real
     * file. The !! fails at once if sample.dbs is missing.
     */
    private fun sample(): File = File(dir, "shop.dbs").also { file ->
        javaClass.getResourceAsStream("/sample.dbs")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    @Test
    fun `opens a project, saves it under another name and reopens the same model`() {
        val source = sample()
        val project = ProjectLoader.load(source)

        assertEquals("PostgreSQL", project.dbId)
        assertEquals(listOf("sales", "stock"), project.schemas.map { it.name })
        val sales = project.getSchema("sales")!!
        val orders = sales.getTable("orders")!!
        val customers = sales.getTable("customers")!!
        val fk = orders.foreignKeys.single()
        assertSame(customers, fk.targetEntity)
        assertEquals(listOf("customer_id"), fk.sourceAttributes.map { it.name })
        assertEquals(listOf("id"), fk.targetAttributes.map { it.name })
        assertEquals(ForeignKeyAction.cascade, fk.deleteAction)
        assertEquals(IndexType.UNIQUE_INDEX, customers.indexes.getByName("idx_customers_email")!!.type)
        assertEquals("id", customers.primaryKey!!.columns.single().name)
        // The ampersand has to come through XML escaping on reading.
        assertEquals("Unique & checked", customers.getColumnByNameOrPath("email")!!.comment)
        assertEquals("select id, total\nfrom sales.orders\nwhere total > 1000", (sales.getTableOrViewMatView("big_orders") as View).script)
        assertEquals("numeric(12,2)", orders.getColumnByNameOrPath("total")!!.typeString)

        val copy = File(dir, "copy.dbs")
        ModelSerializer.save(project, copy)
        // Saving also moves the project's file to the new path.
        assertEquals(copy, project.file)
        // The saved copy must match the sample exactly, text for text.
        assertEquals(source.readText(), copy.readText())

        val reopened = ProjectLoader.load(copy)
        val again = File(dir, "again.dbs")
        ModelSerializer.save(reopened, again)
        // A second save, from the reloaded copy, must match the first save.
        assertEquals(copy.readText(), again.readText())
    }

    @Test
    fun `foreign keys resolve after the whole file is read and unresolved ones are dropped`() {
        val xml = """
            <project name="p" database="MySql">
              <schema name="a">
                <table name="child" super_schema="b" super_table="parent" discriminator="kind" super_comment="is a parent">
                  <column name="parent_id" type="int"/>
                  <fk name="to_later" to_schema="b" to_table="parent"><fk_column name="parent_id" pk="id"/></fk>
                  <fk name="to_missing" to_table="nowhere"><fk_column name="parent_id" pk="id"/></fk>
                  <fk name="to_new_column" to_schema="b" to_table="parent"><fk_column name="parent_id" pk="code"/></fk>
                </table>
              </schema>
              <schema name="b">
                <table name="parent"><column name="id" type="int"/></table>
              </schema>
            </project>""".trimIndent()
        val project = ProjectLoader.load(xml.byteInputStream())
        val child = project.getSchema("a")!!.getTable("child")!!
        val parent = project.getSchema("b")!!.getTable("parent")!!

        // Order: to_later resolves even though schema b comes later in the file, to_new_column
        // follows, and the super-table key is appended last as Super_child. to_missing has no
        // resolvable target and is dropped.
        assertEquals(listOf("to_later", "to_new_column", "Super_child"), child.foreignKeys.map { it.name })
        assertEquals(listOf(parent.columns.getByName("id")), child.foreignKeys.getByName("to_later")!!.targetAttributes)
        // A target column missing from the target table is created with the source column's type.
        assertEquals("int", parent.columns.getByName("code")!!.dataType.name)
        // The parent's imported relations hold the same three keys as the child's foreign keys, in
        // the same order.
        assertEquals(child.foreignKeys.toList(), parent.importedRelations)
        // Writing to a StringWriter and loading the result again keeps all three key names.
        val reopened = ProjectLoader.load(StringWriter().also { ModelSerializer.write(project, XmlWriter(it)) }.toString().byteInputStream())
        assertEquals(listOf("to_later", "to_new_column", "Super_child"), reopened.getSchema("a")!!.getTable("child")!!.foreignKeys.map { it.name })
        assertNull(child.foreignKeys.getByName("to_missing"))
        assertSame(parent, child.superTable)
        assertEquals("kind", child.superTableDiscriminator)
        // The super-table relation is found by its target and its SuperTable origin, and it
        // carries super_comment as its comment.
        assertEquals("is a parent", child.foreignKeys.single { it.targetEntity === parent && it.virtualType == unnamed.ForeignKeyOrigin.SuperTable }.comment)
    }

    @Test
    fun `a file without a project element is refused`() {
        val e = assertThrows(IllegalArgumentException::class.java) { ProjectLoader.load("<drivers/>".byteInputStream()) }
        assertEquals("Not a project file: no project element", e.message)
    }

    @Test
    fun `diagrams with their groups, callouts and queries come back after reopening`() {
        val project = ProjectLoader.load(sample())
        val sales = project.getSchema("sales")!!
        val orders = sales.getTable("orders")!!
        val customers = sales.getTable("customers")!!
        val diagram = project.createDiagram("Sales")
        diagram.attach(customers)
        val ordersDepict = diagram.attach(orders)
        // The group is given a rectangle and a colour, and is then filled in both directions: the
        // group lists the depict, and the depict points back to the group.
        val group = com.alravia.dbschema.diagram.model.Group("Billing", unnamed.DoubleRect(0.0, 0.0, 400.0, 300.0), javafx.scene.paint.Color.web("#336699"))
        diagram.groups.add(group)
        group.depicts.add(ordersDepict)
        ordersDepict.group = group
        // The two callout lines come back joined by a newline once the file is reopened.
        diagram.callouts.add(com.alravia.dbschema.diagram.model.Callout(unnamed.DoubleRect(10.0, 20.0, 0.0, 0.0), listOf("Paid & shipped", "only"), unnamed.CornerPosition.entries.first()))
        val query = diagram.createQuery("Orders of customers")
        val customersUnit = query.unitFor(customers)
        // Linking through orders' only foreign key adds an orders unit joined to customers.
        val ordersUnit = customersUnit.linkTo(orders.foreignKeys.single())
        customersUnit.updateTicks(false, false)
        customersUnit.findAttributeNode(customers.columns.getByName("name")!!)!!.setTicked(true)
        // Adds email as a custom attribute with an expression string. The ticked name column and
        // the total toggle on orders are also saved with the query.
        customersUnit.addCustomAttribute(customers.columns.getByName("email")!!, ":c like '%@%'")
        ordersUnit.getOrCreateToggle(orders.columns.getByName("total")!!, false)

        val file = File(dir, "diagrams.dbs")
        ModelSerializer.save(project, file)
        val reopened = ProjectLoader.load(file)

        val again = reopened.diagrams.single()
        // Depicts come back in the order they were attached.
        assertEquals(listOf("customers", "orders"), again.depicts.map { it.entity.name })
        assertEquals(listOf("orders"), again.groups.single().depicts.map { it.entity.name })
        assertEquals("Paid & shipped\nonly", again.callouts.single().comment)
        val reopenedQuery = again.queries.single()
        assertEquals(listOf("customers", "orders"), reopenedQuery.units().map { it.name })
        // The customers unit holds one imported join, and that join's source is the orders unit.
        val join = reopenedQuery.units()[0].imported.single()
        assertEquals("fk_orders_customers", join.getRelation().name)
        assertSame(reopenedQuery.units()[1], join.getSourceTable())
        val again2 = File(dir, "again.dbs")
        ModelSerializer.save(reopened, again2)
        // Saving the reopened project must reproduce the first diagrams file exactly.
        assertEquals(file.readText(), again2.readText())
    }
}
