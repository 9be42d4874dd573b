/*
 * Builds one text field per project schema, prefilled from the connector's mapping or, where the
 * mapping has no entry, from the schema's own name. Apply writes every trimmed field back into
 * that mapping, saves through ConnectorManager and closes.
 */
package unnamed

import com.alravia.dbschema.schema.Connector
import com.alravia.dbschema.schema.ConnectorManager
import javafx.scene.control.Label
import javafx.scene.control.TextField
import javafx.scene.layout.GridPane

/**
 * Edits which database schema each schema of the project stands for, on this connection.
 */
class MappingEditor(workspace: Workspace2, private val connector: Connector) : BaseDialog(workspace.window) {

    /**
     * Keyed by schema name in project order; two schemas sharing a name keep only the last field.
     */
    private val fields = workspace.getProject().schemas.associate { it.name to TextField(connector.mapping.get(it.name) ?: it.name) }

    override fun createContentPane() = GridPane().withGridPadding(10.0).withGridGaps(10.0, 8.0).withColumns("-2,-1").apply {
        addNode(rx.createLabel("projectSchema"), "0,0,l,c").addNode(rx.createLabel("databaseSchema"), "1,0,l,c")
        // Row 0 holds the headings, so the first schema goes on row 1.
        fields.entries.forEachIndexed { i, (name, field) -> addNode(Label(name), "0,${i + 1},l,c").addNode(field, "1,${i + 1},f,c") }
    }

    override fun apply(): DialogResult {
        fields.forEach { (name, field) -> connector.mapping.set(name, field.text.trim()) }
        ConnectorManager.save()
        return DialogResult.CLOSE
    }
}
