package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import javafx.scene.input.DataFormat

/**
 * The units a drag from the project tree carries. The dragboard holds only a marker under
 * [dataFormat]; the drop target reads the units here.
 */
object DiffClipboard {
    val dataFormat: DataFormat = DataFormat.lookupMimeType("application/x-project-units") ?: DataFormat("application/x-project-units")

    var units: MutableList<TreeUnit> = ArrayList()
        set(value) {
            field = ArrayList(value)
        }

    fun hasUnits(): Boolean = units.isNotEmpty()

    /** The clipboard as the browse canvas's drop handlers name it. */
    @JvmField
    val instance: DiffClipboard = this
}
