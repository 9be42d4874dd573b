/*
 * Builds a reopen submenu that is refilled each time it is shown, with units from every diagram in
 * the workspace's project: queries when the type is DiagramModel, scripts when it is Script, and
 * browses for any other type. Choosing an entry opens that unit through UnitOpener.
 */
package unnamed

import com.alravia.dbschema.diagram.model.AbstractUnit
import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Script

import javafx.event.ActionEvent
import javafx.event.Event
import javafx.scene.control.Menu
import javafx.scene.control.MenuItem

object ReopenMenus {
        fun createReopenMenu(sg: Workspace2, type: Class<*>, isEnabled: Boolean): Menu {
            val menu = Menu(sg.messages().getString("reopenWithDots.text"), MessageBundle.defaultIcon())
            // Placeholder entry so the menu has an item before first showing; fillReopenMenu
            // clears it.
            menu.items.add(MenuItem("Blind"))
            menu.setOnShowing {
                fillReopenMenu(menu, sg, type, it)
            }
            return menu
        }

        private fun openRecentUnit(sg: Workspace2, unit: AbstractUnit, e: ActionEvent) {
            // Both casts are unconditional, so a workspace that is not a Workspace or a unit that
            // is not a TreeUnit throws ClassCastException.
            UnitOpener.open(sg as Workspace, unit as TreeUnit)
        }

        private fun fillReopenMenu(menu: Menu, sg: Workspace2, type: Class<*>, e: Event) {
            // Clearing first rebuilds the list from the current project each time, so entries
            // never accumulate across showings.
            menu.items.clear()
            for (diagram in sg.project().diagrams) {
                val units = if (type == DiagramModel::class.java) {
                    diagram.queries
                } else if (type == Script::class.java) {
                    diagram.scripts
                } else diagram.browses
                for (unit in units) {
                    val item = MenuItem("$diagram / ${unit.name}", unit.icon.toNode())
                    item.setOnAction {
                        openRecentUnit(sg, unit, it)
                    }
                    menu.items.add(item)
                }
            }
            // Example: a project with no diagrams, or none holding units of the type, ends with
            // one disabled "Nothing to Reopen" entry.
            if (menu.items.isEmpty()) {
                val item = MenuItem("Nothing to Reopen")
                item.isDisable = true
                menu.items.add(item)
            }
        }
    }
