package com.alravia.dbschema.dbms.sync.engine.diffs

import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import unnamed.DiffAction
import unnamed.MergeContext
import unnamed.Side
import unnamed.SyncActionNode

/**
 * One difference between the two units of a pair. merge(side) makes the unit on that side like the
 * opposite one; commitInto(dbms, side) gives the statements that turn a database like the opposite
 * side into the given side.
 */
abstract class AbstractDiff(@JvmField val pair: SyncPair) : SyncActionNode {

    fun getPair(): SyncPair = pair

    override var action: DiffAction? = null

    override fun setAction(action: DiffAction?, recursive: Boolean) {
        this.action = action
    }

    abstract fun merge(side: Side, ctx: MergeContext?)

    /**
     * Runs after every diff of the tree is merged: what refers to other units (foreign keys) goes here.
     */
    open fun mergeFinal(side: Side, ctx: MergeContext?) {}

    abstract fun commitInto(dbms: String, side: Side, isInline: Boolean): AlterScript

    abstract fun getDiffString(side: Side): String

    /**
     * What applying the opposite side does to this side.
     */
    open fun getOperationString(side: Side): String = when {
        pair.getUnit(side) == null -> "Create"
        pair.getUnit(side.opposite()) == null -> "Drop"
        else -> "Alter"
    }

    val isMergeAsVirtual: Boolean get() = pair.isMergeAsVirtual

    override fun toString(): String = getOperationString(Side.left) + " " + pair.unit?.symbolicName + " " + pair.unit?.name + " " + getDiffString(Side.left)
}
