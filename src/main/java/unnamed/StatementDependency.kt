package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.schema.Column
import com.alravia.dbschema.schema.Constraint
import com.alravia.dbschema.schema.ForeignKey
import com.alravia.dbschema.schema.Index
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.Sequence
import com.alravia.dbschema.schema.Sql
import com.alravia.dbschema.schema.Table
import com.alravia.dbschema.schema.View

/**
 * Equality covers both the unit and the priority.
 */
data class StatementDependency(private val unit: AbstractUnit, private val priority: Int) {
    fun mustPrecede(other: StatementDependency?): Boolean {
        if (other == null) return false
        val otherUnit = other.unit
        // A table comes before its own columns, constraints and indexes, and before foreign keys it owns
        // or that target it.
        if (unit is Table && otherUnit is Column && otherUnit.entity == unit) return true
        if (unit is Table && otherUnit is ForeignKey && (otherUnit.entity == unit || otherUnit.targetEntity == unit)) return true
        if (unit is Table && otherUnit is Constraint && otherUnit.entity == unit) return true
        if (unit is Table && otherUnit is Index && otherUnit.entity == unit) return true
        if (unit is Schema && otherUnit is TableEntity && otherUnit.schema == unit) return true
        if (unit is Sequence && otherUnit is Table) return true
        if (unit is Table && (otherUnit is View || otherUnit is Sql)) return true
        // For the same unit, the lower priority comes before the higher. For example, (u,1) comes
        // before (u,2), but not the reverse.
        return unit == otherUnit && priority < other.priority
    }
}
