/*
 * Editable combo box bound to one connection parameter of a ConnectorDialog. Opening the popup
 * writes the field's current text to the dialog as that parameter's value. It also marks the
 * parameter active when the DBMS supplies its values as a dynamic list. Closing the popup clears
 * the active mark, but only if it still points at this parameter.
 */
package unnamed

import com.alravia.dbschema.dbms.Dbms

import javafx.beans.value.ObservableValue

internal class EditableComboField(private val owner: ConnectorDialog, private val param: ParamScope) : ComboBoxBaseEx() {
    private fun updateMaxWidth(field: EditableComboField, value: ObservableValue<*>, oldValue: Boolean, newValue: Boolean) {
        // -1.0 is JavaFX's USE_COMPUTED_SIZE, so a non-editable field falls back to its computed
        // width instead of stretching.
        field.maxWidth = if (newValue) Double.MAX_VALUE else -1.0
    }

    private fun onShowingChanged(
        dialog: ConnectorDialog,
        field: EditableComboField,
        value: ObservableValue<*>,
        oldValue: Boolean,
        newValue: Boolean
    ) {
        // While the dialog reports isIgnoringChanges, popup changes touch neither the active
        // parameter nor its value.
        if (dialog.isIgnoringChanges) return
        if (newValue) {
            if ((Dbms.of(dialog.connector.dbId)).getParamSource(field.param) == ListSourceType.DYNAMIC_LIST) {
                dialog.activeParam = field.param
            }
            dialog.setParamValue(field.param, field.value as String?)
        } else if (dialog.isParamActive && dialog.activeParam == field.param) {
            dialog.activeParam = null
        }
    }

    init {
        isEditable = true
        maxWidth = Double.MAX_VALUE
        editableProperty().addListener { value, oldValue, newValue ->
            updateMaxWidth(
                this,
                value,
                oldValue,
                newValue
            )
        }
        showingProperty().addListener { value, oldValue, newValue ->
            onShowingChanged(
                owner,
                this,
                value,
                oldValue,
                newValue
            )
        }
    }
}
