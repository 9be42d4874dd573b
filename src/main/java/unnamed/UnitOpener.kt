package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import com.alravia.dbschema.schema.Diagram

/** Opens a unit of the project in its window: a diagram in a diagram tab. */
object UnitOpener {
    @JvmStatic
    fun open(workspace: Workspace2, unit: TreeUnit) {
        if (unit is Diagram) workspace.openDiagram(unit)
    }
}
