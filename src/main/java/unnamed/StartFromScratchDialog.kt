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
 * Starts a new, empty project: its name and the database it is designed for.
 */
class StartFromScratchDialog(owner: Scene) : BaseDialog(owner.window) {

    private val name = TextField()
    private val database = ComboBox<String>()

    override fun createContentPane(): Node {
        name.text = rx.text("defaultName")
        database.items.setAll(Dbms.allNames())
        database.value = PreferenceStore.getString("StartFromScratch:dbms") ?: Dbms.allNames().first()
        return GridPane().apply {
            hgap = 10.0
            vgap = 10.0
            addRow(0, Label(rx.text("name")), name)
            addRow(1, Label(rx.text("database")), database)
        }
    }

    override fun apply(): DialogResult {
        val projectName = name.text.trim()
        if (projectName.isEmpty() || database.value == null) return DialogResult.DO_NOT_CLOSE
        PreferenceStore.put("StartFromScratch:dbms", database.value)
        val project = Project(projectName, database.value)
        // A new project has the schema its tables go into, named as DDLParser names it.
        project.createSchema(if (project.dbId.equals("PostgreSQL", true)) "public" else projectName)
        ProjectOpener(project).open(null, false)
        return DialogResult.CLOSE
    }
}
