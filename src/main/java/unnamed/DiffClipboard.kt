package unnamed

import com.alravia.dbschema.diagram.model.TreeUnit
import javafx.scene.input.DataFormat

/** The units dragged from the project tree; the dragboard carries only its format. */
object DiffClipboard {
    val dataFormat = DataFormat("application/x-alravia-units")
    var units: List<TreeUnit> = emptyList()
}
