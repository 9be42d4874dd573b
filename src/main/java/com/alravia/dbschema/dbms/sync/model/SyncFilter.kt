package com.alravia.dbschema.dbms.sync.model

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff

/**
 * Drops differences from a sync pair (SyncPair.removeIf); user filter scripts return one.
 */
fun interface SyncFilter {
    fun rejectDiff(diff: AbstractDiff): Boolean
}
