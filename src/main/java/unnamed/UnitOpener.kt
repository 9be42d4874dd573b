package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Diagram
import com.alravia.dbschema.schema.Script
import javafx.beans.value.ChangeListener

/** Opens a unit of the project in its window: a diagram in a diagram tab, a query in its query builder, a script in an SQL editor, a browse on its canvas. */
object UnitOpener {
    @JvmStatic
    fun open(workspace: Workspace2, unit: TreeUnit) {
        when (unit) {
            is Diagram -> workspace.openDiagram(unit)
            is DiagramModel -> workspace.openQuery(unit)
            is Script -> workspace.openScript(unit)
            is BrowseDiagram -> workspace.openBrowse(unit)
        }
    }

    /**
     * Keeps the editor's text as a script of the project: the one reopened, else a new script of the
     * diagram in front, made once text is typed.
     */
    @JvmStatic
    fun keepScript(workspace: Workspace2, editor: CodeEditor, opened: Script?) {
        var script = opened
        script?.let { editor.setText(it.text) }
        editor.document().changeListeners.add(ChangeListener { _, _, _ ->
            val text = editor.getText()
            if (script == null && text.isNotBlank()) script = (workspace.getDiagram() ?: workspace.project().createDiagram("Diagram")).createScript("Script")
            script?.text = text
        })
    }
}
