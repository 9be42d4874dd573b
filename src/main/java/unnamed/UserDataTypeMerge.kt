/*
 * Handles a user data type found only on the opposite side. merge copies its script, value type,
 * precision, comment, tags and virtual flag into this side's schema. Unlike MaterializedViewMerge,
 * the copy is not registered with the context. commitInto emits a create for this side and then a
 * drop for the opposite side, skipping null or filtered units.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.dbms.sync.engine.diffs.AlterScript
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair
import com.alravia.dbschema.schema.Schema
import com.alravia.dbschema.schema.UserDataType

class UserDataTypeMerge(pair: SyncPair) : AbstractMergeDiff(pair) {
    override fun merge(side: Side2, context: MergeContext?) {
        val unit = pair.getUnit(side.opposite()) as UserDataType?
        if (unit != null) {
            // The parent must be a Schema, otherwise this cast throws.
            val parent = pair.getParent(side) as Schema
            copyUserDataType(parent, unit)
        }
    }

    override fun commitInto(dbmsName: String, side: Side2, dryRun: Boolean): AlterScript {
        val script = AlterScript(dbmsName)
        val oppositeUnit = pair.getUnit(side.opposite()) as UserDataType?
        val unit = pair.getUnit(side) as UserDataType?
        val dbms = Dbms.get(dbmsName)
        if (unit != null && !SyncFilter2.isSkipped(unit)) {
            script.addAll(dbms.alterUserDataType.create(pair, unit))
        }
        if (oppositeUnit != null && !SyncFilter2.isSkipped(oppositeUnit)) {
            script.addAll(dbms.alterUserDataType.drop(pair, oppositeUnit))
        }
        return script
    }

    private fun copyUserDataType(schema: Schema, type: UserDataType) {
        val copy = schema.createUserDataType(type.name)
        copy.script = type.script
        copy.setValueType(type.valueType)
        copy.setPrecision(type.precision)
        copy.setComment(type.comment)
        copy.setCommentTags(type.commentTags)
        // The copy is virtual when either the source or the merge mode is virtual. For example,
        // false with isMergeAsVirtual true gives true.
        copy.isVirtual = type.isVirtual || this.isMergeAsVirtual
    }
}
