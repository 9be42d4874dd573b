package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.DbmsTypes
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Column
import unnamed.MergeContext
import unnamed.Side

/**
 * A column whose type, length, decimals or nullability differ between the sides.
 */
class ColumnDataTypeDiff(pair: SyncPair) : AbstractDiff(pair) {

    fun getColumn(side: Side): Column = pair.getUnit(side) as Column

    /** One column has the first type and the other the second, in any case. */
    fun columnsAreOfTypes(type1: String, type2: String): Boolean {
        val l = getColumn(Side.left).dataType?.name ?: ""
        val r = getColumn(Side.right).dataType?.name ?: ""
        return (l.equals(type1, true) && r.equals(type2, true)) || (l.equals(type2, true) && r.equals(type1, true))
    }

    fun columnsHaveSamePrecisionDecimalMandatoryIdentity(): Boolean {
        val l = getColumn(Side.left)
        val r = getColumn(Side.right)
        return l.length == r.length && l.decimal == r.decimal && l.isMandatory == r.isMandatory && l.isIdentity == r.isIdentity
    }

    override fun getDiffString(side: Side): String {
        val column = getColumn(side)
        return typeOf(column) + if (column.isMandatory) " NOT NULL" else ""
    }

    override fun merge(side: Side, ctx: MergeContext?) {
        val source = getColumn(side.opposite())
        val target = getColumn(side)
        target.dataType = source.dataType
        target.length = source.length
        target.decimal = source.decimal
        target.isMandatory = source.isMandatory
        target.defaultValue = source.defaultValue
    }

    override fun commitInto(dbms: String, side: Side, isInline: Boolean): AlterScript =
        Dbms.get(dbms).getAlterTable().alterColumn(pair, getColumn(side))

    companion object {
        private fun typeOf(column: Column): String = Dbms.get(column.entity.schema.dbId).getAlterTable().typeOf(column)

        private fun typeName(column: Column) = column.dataType?.name ?: "varchar"

        /**
         * The types are compared as the DBMS's types (one type under its aliases, in the DBMS of either side),
         * with their lengths and decimals.
         */
        fun differ(l: Column, r: Column): Boolean =
            listOf(l, r).none { DbmsTypes.forDbms(it.entity.schema.dbId).sameType(typeName(l), typeName(r)) } || !typeOf(l).substringAfter('(', "").equals(typeOf(r).substringAfter('(', ""), true) || l.isMandatory != r.isMandatory
    }
}
