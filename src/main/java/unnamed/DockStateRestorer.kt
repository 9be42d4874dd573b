/*
 * Saves and restores which units were open in dock leaves, using the UserPreferences keys
 * "open:<key>" for a unit's tab index and "active:<key>" for whether it was the selected tab.
 * bindStateTracking first wipes the keys for the given unit lists and then records every leaf's
 * dockables. forEachRestored reads those keys back and hands each unit to the callback in
 * ascending index order.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import java.util.TreeMap
import software.coley.bentofx.dockable.Dockable
import software.coley.bentofx.layout.container.DockContainerLeaf

object DockStateRestorer {

    // Units without a saved position are only taken when limit is set, and only while fewer than five are collected
    fun forEachRestored(limit: Boolean, callback: (AbstractUnit, Boolean) -> Unit, vararg lists: List<AbstractUnit>) {
        val map = TreeMap<Int, AbstractUnit>()
        var active: Int? = null
        for (list in lists) {
            for (unit in list) {
                var index = UserPreferences.getInt("open:${unit.getKey()}", -1)
                val isActive = UserPreferences.getBoolean("active:${unit.getKey()}", false)
                if (index > -1 || (limit && map.size < 5)) {
                    // On a collision the index moves up: two units both saved at 0 land at 0 and
                    // 1. Unsaved units start at -1, so they sort ahead of saved ones.
                    while (map.containsKey(index)) index++
                    map[index] = unit
                    // If several units are flagged active, the one collected last wins.
                    if (isActive) active = index
                }
            }
        }
        for ((key, value) in map) {
            callback(value, active != null && key == active)
        }
    }

    fun bindStateTracking(layout: DockLayout, vararg lists: List<AbstractUnit>): Boolean {
        // Clearing first matters because only units still docked are rewritten and "active" is
        // only ever written as true. Without it, closed units and stale selections would survive.
        for (list in lists) clearState(list)
        layout.forEachLeaf { leaf, dockable -> saveDockableState(leaf, dockable) }
        return true
    }

    fun clearState(list: List<AbstractUnit>) {
        for (unit in list) {
            UserPreferences.remove("open:${unit.getKey()}")
            UserPreferences.remove("active:${unit.getKey()}")
        }
    }

    private fun saveDockableState(leaf: DockContainerLeaf, dockable: Dockable) {
        (dockable.node as? SceneUnit)?.unitModel?.let { unit ->
            UserPreferences.putInt("open:${unit.getKey()}", leaf.dockables.indexOf(dockable))
            // Other tabs in the leaf get no "active" key, which relies on clearState having
            // removed any earlier flag.
            if (leaf.selectedDockable == dockable) {
                UserPreferences.putBoolean("active:${unit.getKey()}", true)
            }
        }
    }
}
