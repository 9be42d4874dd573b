/*
 * Lays out an SQL editor and, only when the profile's root item has children, a pane with an add
 * button and a list of those children. The add action copies each listed item's SQL text into the
 * editor and deselects the item.
 */
package unnamed

import javafx.geometry.Orientation
import javafx.geometry.Pos
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.control.SplitPane
import javafx.scene.layout.HBox
import javafx.scene.layout.Priority
import javafx.util.Callback

class ListEditorPane(private val model: Workspace2, profile: unnamed.Profile) : SplitPane() {
    val editor = CodeEditor(SyntaxLanguage.SQL)
    private val list = ListView<ListItem2>()

    init {
        orientation = Orientation.HORIZONTAL
        val string = MessageBundle(ListEditorPane::class, this)
        editor.prefWidth = 400.0
        items.add(editor)

        val item = profile.rootItem()
        if (item != null && item.children().isNotEmpty()) {
            profile.rootItem()!!.setActive(false)
            list.cellFactory = Callback { listView -> createCell(listView) }
            list.items.addAll(item.children())
            HBox.setHgrow(list, Priority.ALWAYS)

            val box = HBox()
            box.alignment = Pos.CENTER
            // The list pane keeps its width when the split is resized, and the editor takes up the
            // change.
            SplitPane.setResizableWithParent(box, false)

            val button = string.createButton("add")
            // NEGATIVE_INFINITY equals USE_PREF_SIZE, so the button never shrinks below its
            // preferred width.
            button.minWidth = Double.NEGATIVE_INFINITY
            addNodes(box, button, list)
            items.add(box)
        }

        string.bindActions()
    }

    private fun createCell(view: ListView<ListItem2>): ListCell<ListItem2> = @Suppress("UNCHECKED_CAST") (ItemListCell2(this) as ListCell<ListItem2>)

    @unnamed.ActionBinding
    fun add() {
        for (item in list.items) {
            val s = item.sqlText()
            if (s.isNotEmpty()) {
                // Adds a newline first unless the editor text already ends with one, so each
                // snippet starts on its own line.
                editor.appendCode((if (editor.currentText().endsWith("\n")) "" else "\n") + s)
            }

            item.setSelected(false)
        }

        list.refresh()
    }

    companion object {
        @JvmStatic
        fun getModel(pane: ListEditorPane): Workspace2 = pane.model
    }
}
