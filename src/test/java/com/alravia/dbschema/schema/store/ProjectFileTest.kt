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
import unnamed.XmlWriter

class ProjectFileTest {

    @TempDir
    lateinit var dir: File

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
        assertEquals("Unique & checked", customers.getColumnByNameOrPath("email")!!.comment)
        assertEquals("select id, total\nfrom sales.orders\nwhere total > 1000", (sales.getTableOrViewMatView("big_orders") as View).script)
        assertEquals("numeric(12,2)", orders.getColumnByNameOrPath("total")!!.typeString)

        val copy = File(dir, "copy.dbs")
        ProjectWriter.save(project, copy)
        assertEquals(copy, project.file)
        assertEquals(source.readText(), copy.readText())

        val reopened = ProjectLoader.load(copy)
        val again = File(dir, "again.dbs")
        ProjectWriter.save(reopened, again)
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

        assertEquals(listOf("to_later", "to_new_column", "Super_child"), child.foreignKeys.map { it.name })
        assertEquals(listOf(parent.columns.getByName("id")), child.foreignKeys.getByName("to_later")!!.targetAttributes)
        // A target column missing from the target table is created with the source column's type.
        assertEquals("int", parent.columns.getByName("code")!!.dataType.name)
        assertEquals(child.foreignKeys.toList(), parent.importedRelations)
        val reopened = ProjectLoader.load(StringWriter().also { ProjectWriter.write(project, XmlWriter(it)) }.toString().byteInputStream())
        assertEquals(listOf("to_later", "to_new_column", "Super_child"), reopened.getSchema("a")!!.getTable("child")!!.foreignKeys.map { it.name })
        assertNull(child.foreignKeys.getByName("to_missing"))
        assertSame(parent, child.superTable)
        assertEquals("kind", child.superTableDiscriminator)
        assertEquals("is a parent", child.foreignKeys.single { it.targetEntity === parent && it.virtualType == unnamed.ForeignKeyOrigin.SuperTable }.comment)
    }

    @Test
    fun `a file without a project element is refused`() {
        val e = assertThrows(IllegalArgumentException::class.java) { ProjectLoader.load("<drivers/>".byteInputStream()) }
        assertEquals("Not a project file: no project element", e.message)
    }
}
