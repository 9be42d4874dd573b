package com.alravia.dbschema.diagram.model

/**
 * The units picked in the project tree for a task (a script, an attachment for the AI chat).
 */
class TreeSelection(val units: List<TreeUnit>) {
    fun hasNoSelectedUnits(): Boolean = units.isEmpty()
}
