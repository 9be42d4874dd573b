/*
 * Builds a JavaFX tree of DiffTreeItem nodes mirroring a SyncPair's child pairs and differences,
 * keeps each node's full child list so filters can hide and restore rows in order, and pushes an
 * action down a subtree.
 */
package unnamed

import com.alravia.dbschema.dbms.sync.engine.diffs.AbstractDiff
import com.alravia.dbschema.dbms.sync.engine.nodes.SyncPair

import javafx.scene.control.TreeItem

class DiffTreeItem(
  item: SyncActionNode?,
) : TreeItem<Any>(item) {
  /**
   * Full child list, filled only in init; children holds just the currently filtered subset.
   */
  private val subItems = ArrayList<DiffTreeItem>()

  init {
    if (item is SyncPair) {
      item.childrenPairs.forEach { pair ->
        if (pair.canSkipInDisplayAndShowChildrenDiffs()) {
          // The pair itself is not shown; its differences are listed directly under this item.
          pair.differences.forEach { diff ->
            this.subItems.add(DiffTreeItem(diff))
          }
        } else {
          // Otherwise the pair is shown as its own node, with its children nested below it.
          this.subItems.add(DiffTreeItem(pair))
        }
      }
      item.differences.forEach { diff ->
        this.subItems.add(DiffTreeItem(diff))
      }
      children.addAll(subItems)
      isExpanded = true
    }
  }

  fun applyFilter(filter: DiffFilter) {
    // Drops any child not in subItems, then re-inserts matching children at idx so visible rows
    // keep subItems' order; hidden branches are not recursed into.
    children.retainAll(subItems)
    var idx = 0
    for (bn in subItems) {
      if (bn.value == null || (bn.value as SyncActionNode).matches(filter)) {
        if (!children.contains(bn)) {
          children.add(idx, bn)
        }
        idx++
      } else {
        children.remove(bn)
        continue
      }
      bn.applyFilter(filter)
    }
  }

  fun setActionRecursive(action: DiffAction) {

    (value as SyncActionNode).setAction(action, false)
    for (item in children) {
      val bn = item as DiffTreeItem
      (bn.value as SyncActionNode).setAction(action, false)
      bn.setActionRecursive(action)
    }
  }
}
