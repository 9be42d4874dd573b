package unnamed

import javafx.beans.property.ReadOnlyObjectWrapper
import javafx.beans.value.ObservableValue
import javafx.scene.control.TableColumn
import javafx.util.Callback

// Shows the row item itself as the cell value.
fun <S> TableColumn<S, S>.bindCellValues(): TableColumn<S, S> {
    cellValueFactory = Callback<TableColumn.CellDataFeatures<S, S>, ObservableValue<S>> {
        ReadOnlyObjectWrapper(it.value)
    }
    return this
}
