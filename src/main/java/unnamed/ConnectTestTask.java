/*
 * Connect task for a connection test: on success it passes "Test Succeed" and the dialog pane's
 * scene to showMessage. When updateInstance is true, success and failure both write the given
 * instance string back onto the dialog's connector, after the base class handling has run.
 */
package unnamed;

import com.alravia.dbschema.schema.Connector;

import javafx.scene.control.Dialog;

public final class ConnectTestTask extends ConnectBaseTask {

    final ConnectorDialog dialog;
    final boolean updateInstance;
    final String instance;

    ConnectTestTask(ConnectorDialog connectorDialog, boolean updateInstance, String instance, Connector connector) {
        super(connectorDialog, connector, null, false);
        this.dialog = connectorDialog;
        this.updateInstance = updateInstance;
        this.instance = instance;
    }

    @Override
    protected void succeeded() {
        super.succeeded();
        if (this.updateInstance) {
            this.dialog.getConnector().setInstance(this.instance);
        }
        this.dialog.getRx().showMessage(this.dialog.getDialogPane().getScene(), "Test Succeed");
    }

    @Override
    protected void failed() {
        super.failed();
        if (this.updateInstance) {
            this.dialog.getConnector().setInstance(this.instance);
        }
    }
}
