package unnamed

import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair

/**
 * The text typed in the filter field of the diff dialog: a pair or difference is shown when its text,
 * or the text of one of its differences, contains it.
 */
class DiffFilter(private val text: String) {
    fun accepts(node: SyncActionNode): Boolean = text.isBlank() || node.toString().contains(text, true) ||
            (node is SyncPair && node.allDifferences().any { it.toString().contains(text, true) })
}
