/*
 * Connect task whose success logs a debug message, stores the connector as the dialog result, and
 * closes the dialog, but only if the dialog is still showing. A mapping editor then opens when
 * mapping edits are allowed, the workspace is a Workspace2, and the connector's mapping reports
 * needEdit for that workspace's project.
 */
package unnamed;

import com.alravia.dbschema.schema.Connector;

import javafx.application.Platform;

import kotlin.jvm.functions.Function0;

public final class ConnectAndShowTask extends ConnectBaseTask {

    final ConnectorDialog dialog;

    ConnectAndShowTask(ConnectorDialog dialog0, Connector connector, boolean racetrackProgress) {
        super(dialog0, connector, null, racetrackProgress);
        this.dialog = dialog0;
    }

    @Override
    public void succeeded() {
        super.succeeded();
        // The message is passed as a Function0 rather than a prebuilt string.
        ConnectorDialog.getLog().d((Throwable) null, new Function0() {

            public final String invoke() {
                return buildSuccessMessage(ConnectAndShowTask.this);
            }
        });
        if (this.dialog.isShowing()) {
            this.dialog.setResult(this.dialog.getConnector());
            this.dialog.close();
            if (ConnectorDialog.isMappingEditable(this.dialog)) {
                if (ConnectorDialog.getWorkspace(this.dialog) instanceof Workspace2 && this.dialog.getConnector().getMapping().needEdit(((Workspace2) ConnectorDialog.getWorkspace(this.dialog)).getProject())) {
                    // The editor is opened through runLater, so it appears after close() has
                    // returned.
                    Platform.runLater(new Runnable() {

                        public final void run() {
                            showMappingEditor(dialog);
                        }
                    });
                }
            }
        }
    }

    private static final String buildSuccessMessage(ConnectAndShowTask connectAndShowTask) {
        return "Successfully connected " + connectAndShowTask.getValue();
    }

    private static final void showMappingEditor(ConnectorDialog connectorDialog) {
        new MappingEditor((Workspace2) ConnectorDialog.getWorkspace(connectorDialog), connectorDialog.getConnector()).showDialog();
    }
}
