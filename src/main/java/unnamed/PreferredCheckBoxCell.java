/*
 * Table cell that shows a check box for a DataType's preferred flag and writes user toggles back
 * to that DataType. A change listener on the box's selected property copies the new value into the
 * cell's current item and refreshes the owning column list view.
 */
package unnamed;

import com.alravia.dbschema.schema.DataType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class PreferredCheckBoxCell extends TableCell {
    private final CheckBox checkBox = new CheckBox();
    final ColumnListView owner;

    @Override
    public void updateItem(Object item, boolean empty) { this.updateCheckBox((DataType) item, empty); }

    public PreferredCheckBoxCell(ColumnListView listView) {
        super();
        owner = listView;
        BooleanProperty property = this.checkBox.selectedProperty();
        // The Kotlin Function3 holds the real work; the ChangeListener below only forwards its
        // three arguments to it.
        Function3 function = (observable, oldValue, newValue) -> onPreferredChanged(this, owner,
                (ObservableValue) observable, (Boolean) oldValue, (Boolean) newValue);
        property.addListener((ChangeListener) (observable, oldValue, newValue) -> invokeListener(function, observable,
                oldValue, newValue));
    }

    protected void updateCheckBox(DataType item, boolean empty) {
        // Super runs first so getItem() already holds the new item when setSelected below fires
        // the listener.
        super.updateItem(item, empty);
        this.setText(null);
        this.setGraphic(null);
        // Empty or null cells get no graphic, so a reused cell does not show the previous item's
        // box.
        if (item != null && !empty) {
            this.checkBox.setSelected(item.isPreferred());
            this.setGraphic(this.checkBox);
        }

    }

    private static final Unit onPreferredChanged(PreferredCheckBoxCell cell, ColumnListView view, ObservableValue observable, Boolean oldValue, Boolean newValue) {
        DataType type = (DataType) cell.getItem();
        // A null item or null value changes nothing and skips the refresh.
        if (type != null && newValue != null) {
            type.setPreferred(newValue);
            ColumnListView.refresh(view);
        }

        return Unit.INSTANCE;
    }

    private static final void invokeListener(Function3 function, ObservableValue observable, Object oldValue, Object newValue) {
        function.invoke(observable, oldValue, newValue);
    }
}
