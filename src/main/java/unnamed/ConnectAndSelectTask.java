/*
 * Background connect task for one parameter scope of a connector dialog that, on success, fills
 * that scope's value combo box and may open its popup. After base success handling it loads values
 * for the scope and reselects the initial value only if it is among them. Every outcome ends with
 * the dialog set idle, and failure and cancellation also clear the pending scope.
 */
package unnamed;

import com.alravia.dbschema.schema.Connector;

import java.util.List;

import javafx.application.Platform;

public final class ConnectAndSelectTask extends ConnectBaseTask {

    final ConnectorDialog dialog;
    final ParamScope paramKind;
    final String initialValue;

    ConnectAndSelectTask(ConnectorDialog dialog0, ParamScope scope, String selectedId, Connector connector) {
        super(dialog0, connector, scope, false);
        this.dialog = dialog0;
        this.paramKind = scope;
        this.initialValue = selectedId;
    }

    @Override
    public void succeeded() {
        super.succeeded();
        ComboBoxBaseEx valueField = ConnectionFieldUtils.valueField(ConnectorDialog.getFields(this.dialog), this.paramKind);
        List values = loadValues(this.paramKind);
        // An empty result leaves the existing items and value untouched.
        if (!values.isEmpty()) {
            valueField.getItems().setAll(values);
            String string = this.initialValue;
            if (string != null) {
                // A preselected id missing from the new items is dropped, so the box keeps
                // whatever value it already had.
                string = valueField.getItems().contains(string) ? string : null;
            }
            if (string != null) {
                valueField.setValue(string);
            }
        }
        // The popup opens only if the dialog is still waiting on this same scope and the field is
        // visible.
        if (ConnectorDialog.getPendingParam(this.dialog) == this.paramKind && valueField.isVisible()) {
            ConnectorDialog.setPending(this.dialog, true);
            valueField.show();
            // Clearing runs later on the FX thread, after show() has returned. Because
            // clearPendingState checks the scope, a different scope requested in the meantime is
            // kept.
            Platform.runLater(new Runnable() {

                public final void run() {
                    clearPendingState(dialog, paramKind);
                }
            });
        }
        ConnectorDialog.setIdle(this.dialog, true);
    }

    @Override
    protected void failed() {
        super.failed();
        ConnectorDialog.setPendingParam(this.dialog, null);
        ConnectorDialog.setIdle(this.dialog, true);
    }

    @Override
    protected void cancelled() {
        ConnectorDialog.setPendingParam(this.dialog, null);
        ConnectorDialog.setIdle(this.dialog, true);
    }

    private static final void clearPendingState(ConnectorDialog connectorDialog, ParamScope paramScope) {
        ConnectorDialog.setPending(connectorDialog, false);
        if (ConnectorDialog.getPendingParam(connectorDialog) == paramScope) {
            ConnectorDialog.setPendingParam(connectorDialog, null);
        }
    }
}
