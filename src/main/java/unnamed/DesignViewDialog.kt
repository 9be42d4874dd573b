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
 * Starts a new, empty project after DesignTypeDialog: its name, and for a physical design the
 * database it is designed for; a logical design has no database yet ("LogicalDesign"). [kind]
 * names the title ("logical", "physical").
 */
class DesignViewDialog(scene: Scene, private val logical: Boolean, private val kind: String) : BaseDialog(scene.window) {

    private val name = TextField()
    private val database = ComboBox<String>()

    override fun createContentPane(): Node {
        title = rx.text(kind)
        name.text = rx.text("defaultName")
        database.items.setAll(Dbms.allNames().filter { it != LOGICAL })
        database.value = PreferenceStore.getString("StartFromScratch:dbms")?.takeIf { it in database.items } ?: database.items.firstOrNull()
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
        if (!logical) PreferenceStore.put("StartFromScratch:dbms", dbms)
        val project = Project(projectName, dbms)
        // A new project has the schema its tables go into, named as DDLParser names it.
        project.createSchema(if (project.dbId.equals("PostgreSQL", true)) "public" else projectName)
        ProjectOpener(project).open(null, false)
        return DialogResult.CLOSE
    }

    private companion object {
        const val LOGICAL = "LogicalDesign"
    }
}
