/*
 * Drives the Diagram Groups dialog from the menu bar to rename a group, move tables into and out
 * of it, and choose the diagram's line text, then checks the model. The dialogs wait for answers,
 * so their handlers are queued in advance with answer. answer keeps posting itself to the FX
 * thread until a dialog with the given title shows, then runs on that dialog. The handler for Edit
 * Group is queued from inside the Diagram Groups handler, before the double click that opens Edit
 * Group.
 */
package unnamed

import com.alravia.dbschema.diagram.model.Group
import com.alravia.dbschema.schema.Project
import javafx.application.Platform
import javafx.event.Event
import javafx.scene.Node
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.ListView
import javafx.scene.control.MenuBar
import javafx.scene.control.TextField
import javafx.scene.input.MouseButton
import javafx.scene.input.MouseEvent
import javafx.scene.layout.BorderPane
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class GroupEditTest {

    companion object {
        @BeforeAll
        @JvmStatic
        fun start() = startFx()
    }

    /** Runs [block] on the dialog titled [title] once it shows, while it waits for an answer. */
    private fun answer(title: String, block: (DialogPane) -> Unit): Unit = Platform.runLater {
        val pane = Window.getWindows().firstNotNullOfOrNull { w -> (w.scene?.root as? DialogPane)?.takeIf { (w as? Stage)?.title == title } }
        // Each retry is a fresh runLater, which lets other FX events run between checks; there is
        // no limit on the number of attempts.
        if (pane == null) answer(title, block) else block(pane)
    }

    /**
     * A click with the given count, no modifier keys, the primary button down and the event marked
     * as synthesized.
     */
    private fun clicks(node: Node, count: Int) = Event.fireEvent(node, MouseEvent(MouseEvent.MOUSE_CLICKED, 0.0, 0.0, 0.0, 0.0,
        MouseButton.PRIMARY, count, false, false, false, false, true, false, false, true, false, false, null))

    @Suppress("UNCHECKED_CAST")
    private fun DialogPane.lists() = lookupAll(".list-view").map { it as ListView<Any> }

    @Test
    fun `the Diagram Groups list opens a group's dialog, which renames it, adds and removes tables and sets the line text`() {
        val project = Project("gr_shop", "PostgreSQL")
        val schema = project.createSchema("public")
        // Three tables: a and b join the group below, and c stays outside it.
        val (a, b, c) = listOf("gr_a", "gr_b", "gr_c").map { schema.createTable(it) }
        val diagram = project.createDiagram("Diagram")
        // The tables sit 260 apart starting at x 40, so a is at 40, b at 300 and c at 560, all at
        // y 60.
        listOf(a, b, c).forEachIndexed { i, t -> diagram.attach(t).position.setPosition(40.0 + 260 * i, 60.0) }
        val group = Group("Billing", DoubleRect(20.0, 30.0, 500.0, 200.0), null).also { diagram.groups.add(it) }
        val workspace = fx { Workspace2(Stage(), project).also { (it.window as Stage).show(); it.openDiagram(diagram) } }
        fx { UnitContextMenu.joinGroup(group, diagram.getDepictFor(a)); UnitContextMenu.joinGroup(group, diagram.getDepictFor(b)) }

        answer("Diagram Groups") { list ->
            answer("Edit Group") { edit ->
                (edit.lookup(".text-field") as TextField).text = "Orders"
                // The dialog's three lists in lookup order: tables outside the group, its members,
                // and the line text choices.
                val (others, members, lineTypes) = edit.lists()
                assertEquals(listOf(c), others.items)
                assertEquals("Foreign Key Name", (lineTypes.lookupAll(".list-cell").first { (it as javafx.scene.control.ListCell<*>).item == ReferenceLabel.fk_name } as javafx.scene.control.ListCell<*>).text)
                others.selectionModel.select(c)
                // A single click moves nothing, so c stays outside the group.
                clicks(others, 1)
                assertEquals(listOf(c), others.items)
                // A double click moves c into the group, and the one on a below takes a out.
                clicks(others, 2)
                members.selectionModel.select(a)
                clicks(members, 2)
                lineTypes.selectionModel.select(ReferenceLabel.columns)
                (edit.lookupButton(ButtonType.OK) as Button).fire()
            }
            val groups = list.lookup(".list-view") as ListView<*>
            groups.selectionModel.select(0)
            // The double click opens Edit Group on the first group; the list is then laid out
            // again so its first cell shows the new name.
            clicks(groups, 2)
            groups.layout()
            assertEquals("Orders", (groups.lookupAll(".list-cell").first { (it as javafx.scene.control.ListCell<*>).index == 0 } as javafx.scene.control.ListCell<*>).text)
            // The dialog's first button type closes it.
            list.buttonTypes.first().let { (list.lookupButton(it) as Button).fire() }
        }
        fx { ((workspace.root as BorderPane).top as MenuBar).menus.flatMap { it.items }.single { it.text == "Diagram Groups..." }.fire() }

        assertEquals("Orders", group.name)
        // b stays and c has joined, while a has left and now has no group.
        assertEquals(listOf("gr_b", "gr_c"), group.depicts.map { it.entity.name })
        assertEquals(null, diagram.getDepictFor(a).group)
        assertEquals(ReferenceLabel.columns, diagram.lineTextType)
        // the group fits the tables it keeps
        assertTrue(!group.position.containsPoint(diagram.getDepictFor(a).position.rectX + 5, 65.0))
        fx { workspace.window.hide() }
    }
}
