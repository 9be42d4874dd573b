/*
 * Exercises sync behaviour entirely in memory, with no database: both sides are Projects built in
 * code. The project helper makes a customers table, with a mandatory id, a name varchar(100) and a
 * primary key, and then runs an optional builder on it. The tests cover importing DDL text as a
 * clipboard project and merging it into the model, the rename and redundant-type filters, the
 * ALTER scripts produced for PostgreSQL and MySQL in each direction, and a MySQL foreign key
 * rename.
 */
package com.alravia.dbschema.dbms.sync

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.dbms.sync.engine.diffs.ColumnDataTypeDiff
import com.alravia.dbschema.dbms.sync.engine.diffs.RenameDiff
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.SchemaMapping
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.sql.parser.DDLParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import unnamed.ClipboardSyncFilter
import unnamed.ForeignKeyAction
import unnamed.IgnoreRenameFilter
import unnamed.IndexType
import unnamed.RedundantDiffFilter
import unnamed.Side

class SyncRulesTest {

    /**
     * build runs with the customers table as receiver, after the default columns and key exist.
     * Builders can therefore reach columns, schema and the table itself directly.
     */
    private fun project(dbId: String = "PostgreSQL", build: Table.() -> Unit = {}): Project {
        val project = Project("p", dbId)
        val types = DbmsTypes.forDbms(dbId)
        val customers = project.createSchema("public").createTable("customers")
        customers.createColumn("id", types.getType("integer")).isMandatory = true
        customers.createColumn("name", types.getType("varchar")).length = 100
        customers.createIndex("customers_pkey").also { it.type = IndexType.PRIMARY_KEY; it.addColumn(customers.columns.getByName("id")) }
        customers.build()
        return project
    }

    /** The steps of ClipboardDdlImportTask.buildSyncPair: DDL text from the AI chat against the workspace project. */
    @Test
    fun ddlTextImportedAsDifferenceAndMergedIntoTheModel() {
        val workspace = project { createIndex("idx_customers_name").addColumn(columns.getByName("name")) }
        val clipboard = Project("Clipboard", workspace.dbId)
        // The right side is the clipboard, so merging into it first copies the workspace. The
        // DDL's reference to customers then finds an existing table.
        SyncPair(workspace, clipboard).mergeInto(Side.right, null)
        val parser = DDLParser(clipboard)
        parser.splitAndParse("""
            -- orders of a customer
            CREATE TABLE orders (
                id integer PRIMARY KEY,
                customer_id integer NOT NULL,
                amount numeric(10,2) DEFAULT 0,
                placed timestamp with time zone NOT NULL,
                note character varying(200),
                CONSTRAINT fk_orders_customers FOREIGN KEY (customer_id) REFERENCES customers (id) ON DELETE CASCADE
            );
            CREATE INDEX idx_orders_customer ON orders (customer_id);
            CREATE TABLE customers (id integer PRIMARY KEY, name varchar(100), phone varchar(20));
        """.trimIndent())
        // This runs after splitAndParse, once every statement of the text is in the clipboard
        // project.
        parser.generateForeignKeys()
        val pair = SyncPair(workspace, SchemaMapping(), clipboard)
        pair.removeIf(ClipboardSyncFilter())

        // the redefined customers lost its index in the text, which the filter keeps out of the differences
        assertEquals(listOf("Create Column phone missing", "Create Table orders missing"), pair.allDifferences().map { it.toString() })

        // Merging into the left side applies the remaining differences to the workspace.
        pair.mergeInto(Side.left, null)
        val orders = workspace.getSchema("public")!!.getTable("orders")!!
        assertEquals(listOf("id", "customer_id", "amount", "placed", "note"), orders.columns.map { it.name })
        // The DDL wrote "character varying(200)", and the model stores it as varchar(200).
        // Likewise, timestamp with time zone NOT NULL ends up as a mandatory column.
        assertEquals("varchar(200)", orders.columns.getByName("note")!!.typeString)
        assertEquals(true, orders.columns.getByName("placed")!!.isMandatory)
        assertEquals("numeric(10,2)", orders.columns.getByName("amount")!!.typeString)
        assertEquals(listOf("id"), orders.primaryKey!!.columns.map { it.name })
        assertEquals(listOf("customer_id"), orders.indexes.getByName("idx_orders_customer")!!.columns.map { it.name })
        val fk = orders.foreignKeys.single()
        // The foreign key must point to the workspace's own customers table, not a copy brought
        // over from the clipboard.
        assertSame(workspace.getSchema("public")!!.getTable("customers"), fk.targetEntity)
        assertEquals(ForeignKeyAction.cascade, fk.deleteAction)
        // The redefinition only adds phone after the existing id and name columns.
        assertEquals(listOf("id", "name", "phone"), workspace.getSchema("public")!!.getTable("customers")!!.columns.map { it.name })
    }

    @Test
    fun renamesAndEquivalentNumericTypesAreFilteredOut() {
        // Builds two nearly identical sides that differ in how the types are spelled, in the index
        // and foreign key names, and in the length of name.
        fun side(decimal: String, int: String, index: String, fk: String, nameLength: Int) = project {
            val types = DbmsTypes.forDbms("PostgreSQL")
            columns.getByName("name")!!.length = nameLength
            createColumn("amount", types.getType(decimal)).also { it.length = 10; it.decimal = 2 }
            createColumn("parent_id", types.getType(int))
            createIndex(index).addColumn(columns.getByName("name"))
            createRelation(fk, this).addColumns(columns.getByName("parent_id"), columns.getByName("id"))
        }
        val pair = SyncPair(side("DECIMAL", "INT", "idx_a", "fk_a", 100), side("NUMERIC", "INTEGER", "idx_b", "fk_b", 200))
        // The five differences are two renames (idx_a/idx_b and fk_a/fk_b) and three data type
        // changes (amount DECIMAL/NUMERIC, parent_id INT/INTEGER, name 100/200).
        assertEquals(5, pair.allDifferences().size)
        assertEquals(2, pair.allDifferences().count { it is RenameDiff })

        // Removing the two renames leaves the three type differences counted next.
        pair.removeIf(IgnoreRenameFilter())
        assertEquals(3, pair.allDifferences().count { it is ColumnDataTypeDiff })

        pair.removeIf(RedundantDiffFilter())
        // Only the real length change on name survives. The two spelling-only type pairs count as
        // redundant.
        assertEquals(listOf("name"), pair.allDifferences().map { (it as ColumnDataTypeDiff).getColumn(Side.left).name })
    }

    @Test
    fun generatedDdlForNewTableColumnAndForeignKey() {
        // The model adds a mixed-case Email column and two new tables. persons points to
        // customers, and addresses points to persons.
        val model = project {
            val types = DbmsTypes.forDbms("PostgreSQL")
            createColumn("Email", types.getType("varchar")).length = 80
            val addresses = schema.createTable("addresses")
            addresses.createColumn("id", types.getType("integer"))
            addresses.createColumn("person_id", types.getType("integer"))
            val persons = schema.createTable("persons")
            persons.createColumn("id", types.getType("integer"))
            persons.createColumn("customer_id", types.getType("integer"))
            persons.createRelation("fk_persons_customers", this).addColumns(persons.columns.getByName("customer_id"), columns.getByName("id"))
            addresses.createRelation("fk_addresses_persons", persons).addColumns(addresses.columns.getByName("person_id"), persons.columns.getByName("id"))
        }
        // Taking the left side means the script changes the database toward the model, and
        // ordered() returns its statements as a list.
        val script = SyncPair(model, project()).getAlterScript("PostgreSQL", Side.left, null).ordered()
        // Email is quoted because of its upper case. fk_persons_customers can sit inside CREATE
        // TABLE because customers already exists. addresses is created before persons, so its key
        // is added by a later ALTER.
        assertEquals(listOf(
            "ALTER TABLE public.customers ADD \"Email\" varchar(80)",
            "CREATE TABLE public.addresses (\n\tid integer,\n\tperson_id integer\n)",
            "CREATE TABLE public.persons (\n\tid integer,\n\tcustomer_id integer,\n\t" +
                    "CONSTRAINT fk_persons_customers FOREIGN KEY (customer_id) REFERENCES public.customers (id)\n)",
            "ALTER TABLE public.addresses ADD CONSTRAINT fk_addresses_persons FOREIGN KEY (person_id) REFERENCES public.persons (id)",
        ), script)

        // the other way round the database loses them; MySQL drops a foreign key by its own words
        val drop = SyncPair(model, project("MySql")).getAlterScript("MySql", Side.right, null).ordered()
        // Both foreign keys are dropped before the column and the tables they depend on, and Email
        // stays unquoted here.
        assertEquals(listOf(
            "ALTER TABLE public.addresses DROP FOREIGN KEY fk_addresses_persons",
            "ALTER TABLE public.persons DROP FOREIGN KEY fk_persons_customers",
            "ALTER TABLE public.customers DROP COLUMN Email",
            "DROP TABLE public.addresses",
            "DROP TABLE public.persons",
        ), drop)
    }

    @Test
    fun aForeignKeyRenamedOnMySqlKeepsItsActions() {
        // The model is built for MySQL, with a foreign key fk_old that cascades on delete.
        val model = project("MySql") {
            val orders = schema.createTable("orders")
            orders.createColumn("customer_id", DbmsTypes.forDbms("MySql").getType("integer"))
            orders.createRelation("fk_old", this).apply {
                addColumns(orders.columns.getByName("customer_id"), columns.getByName("id"))
                deleteAction = ForeignKeyAction.cascade
            }
        }
        val fk = model.getSchema("public")!!.getTable("orders")!!.foreignKeys.single()
        // The rename comes out as a drop followed by a re-add under the new name, and the re-add
        // repeats ON DELETE CASCADE.
        assertEquals(listOf(
            "ALTER TABLE public.orders DROP FOREIGN KEY fk_old",
            "ALTER TABLE public.orders ADD CONSTRAINT fk_new FOREIGN KEY (customer_id) REFERENCES public.customers (id) ON DELETE CASCADE",
        ), Dbms.get("MySql").getAlterTable().rename(null, fk, "fk_new").ordered())
    }
}
