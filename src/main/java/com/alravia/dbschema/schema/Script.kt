package com.alravia.dbschema.schema

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit

/**
 * An SQL script of the project: the text of an SQL editor, kept with the diagram that was in front when
 * it was written and saved in the project file, so Reopen brings it back.
 */
class Script(val diagram: Diagram, name: String) : AbstractUnit(name) {

    var text: String = ""

    override fun getParent(): TreeUnit = diagram

    override fun getSymbolicName(): String = "Script"

    override fun refresh() {}
}
