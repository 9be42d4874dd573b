/*
 * Table row that marks itself with the browse-selected-row style class whenever it holds the
 * table's selected index. It rechecks after each item update and after every selection-index
 * change, so a move from row 3 to row 4 strips the class from row 3 and adds it to row 4.
 */
package unnamed;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.control.TableRow;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class SelectedTableRow extends TableRow {
    /**
     * Strong reference to the listener wrapped weakly below; without it the wrapper's target could
     * be garbage-collected and selection changes would stop reaching this row.
     */
    private final ChangeListener selectionListener;

    SelectedTableRow(RecordPanel panel) {
        super();
        ReadOnlyIntegerProperty property = panel.getTable().getSelectionModel().selectedIndexProperty();
        Function3 function = (observable, oldValue, newValue) -> onSelectionChanged(this, (ObservableValue) observable,
                (Number) oldValue, (Number) newValue);
        selectionListener = (ChangeListener) (observable, oldValue, newValue) -> invokeSelectionListener(function,
                observable, oldValue, newValue);
        // The weak wrapper keeps the selection property from holding discarded rows in memory.
        property.addListener(new WeakChangeListener(selectionListener));
    }

    protected void updateRowItem(PropertyStore item, boolean empty) {
        super.updateItem(item, empty);
        // Runs after super.updateItem so isEmpty reflects the new item.
        this.refreshSelection();
    }

    private final void refreshSelection() {
        // Empty rows never carry the class, and it is added once only.
        if (!this.isEmpty() && this.getIndex() == this.getTableView().getSelectionModel().getSelectedIndex()) {
            if (!this.getStyleClass().contains("browse-selected-row")) this.getStyleClass().add("browse-selected-row");
        } else {
            this.getStyleClass().remove("browse-selected-row");
        }

    }

    private static final Unit onSelectionChanged(SelectedTableRow row, ObservableValue observable, Number oldValue, Number newValue) {
        row.refreshSelection();
        return Unit.INSTANCE;
    }

    private static final void invokeSelectionListener(Function3 function, ObservableValue observable, Object oldValue, Object newValue) {
        function.invoke(observable, oldValue, newValue);
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        this.updateRowItem((PropertyStore) item, empty);
    }
}
