package unnamed

import com.alravia.dbschema.dbms.Dbms
import com.alravia.dbschema.schema.Project
import javafx.scene.Node
import javafx.scene.Scene
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane

/**
 * Starts a new project for a logical design (no database yet) or a physical one (for the database
 * chosen here), as DesignTypeDialog's cards ask.
 */
class DesignViewDialog(scene: Scene, private val logical: Boolean, private val designName: String) : BaseDialog(scene.window) {

    private val name = TextField()
    private val database = ComboBox<String>()

    override fun createContentPane(): Node {
        name.text = designName
        database.items.setAll(Dbms.allNames().filter { it != LOGICAL })
        database.value = database.items.firstOrNull()
        return GridPane().apply {
            hgap = 10.0
            vgap = 10.0
            addRow(0, Label(rx.text("name")), name)
            if (!logical) addRow(1, Label(rx.text("database")), database)
        }
    }

    override fun apply(): DialogResult {
        val projectName = name.text.trim()
        val dbms = if (logical) LOGICAL else database.value
        if (projectName.isEmpty() || dbms == null) return DialogResult.DO_NOT_CLOSE
        ProjectOpener(Project(projectName, dbms)).open(null, false)
        return DialogResult.CLOSE
    }

    private companion object {
        const val LOGICAL = "LogicalDesign"
    }
}
