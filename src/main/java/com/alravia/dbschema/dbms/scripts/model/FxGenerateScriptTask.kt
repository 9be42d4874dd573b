package com.alravia.dbschema.dbms.scripts.model

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.AlterScript
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.Folder
import com.alravia.dbschema.diagram.model.TreeSelection
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Project
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Table
import javafx.concurrent.Task
import unnamed.Side
import unnamed.Workspace2
import java.io.File
import java.io.StringWriter

/**
 * The DDL of the selected units in the project's database kind: DROP and/or CREATE statements in an order
 * that runs, and the table comments. With dependencies, the tables the selected tables refer to come too.
 * The text goes to `sw` and, when given, to the file.
 */
open class FxGenerateScriptTask(
    protected val workspace: Workspace2,
    protected val project: Project,
    protected val selection: TreeSelection,
    private val generateDrop: Boolean,
    private val generateCreate: Boolean,
    private val generateComments: Boolean,
    private val generateDependencies: Boolean,
    private val file: File?,
) : Task<String>() {

    protected val sw = StringWriter()

    /** When set, the script is the one that commits these differences into their right side, not the selection's DDL. */
    var differences: SyncPair? = null

    /** Projects, schemas and folders stand for the units in them. */
    private fun collect(unit: TreeUnit, into: MutableSet<AbstractUnit>) {
        when (unit) {
            is Project, is Schema, is Folder<*> -> unit.children.forEach { collect(it, into) }
            is AbstractUnit -> into.add(unit)
        }
    }

    public override fun call(): String {
        val units = LinkedHashSet<AbstractUnit>()
        selection.units.forEach { collect(it, units) }
        if (generateDependencies) {
            units.filterIsInstance<Table>().flatMap { table -> table.foreignKeys.map { it.targetEntity } }.forEach { units.add(it) }
        }
        val dbId = project.dbId
        val script = AlterScript(dbId)
        differences?.let { script.addAll(it.getAlterScript(dbId, Side.right, null)) }
        for (unit in units) {
            if (generateDrop) script.addAll(SyncPair(unit, null).getAlterScript(dbId, Side.right, null))
            if (generateCreate) script.addAll(SyncPair(unit, null).getAlterScript(dbId, Side.left, null))
            if (generateComments && unit is Table) script.addAll(Dbms.get(dbId).getAlterTable().comments(null, unit))
        }
        sw.write(script.toString())
        file?.writeText(sw.toString())
        return sw.toString()
    }
}
