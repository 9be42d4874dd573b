/*
 * Connect task that, after base success handling, opens a mapping editor for the dialog's
 * connector on the given scene; that scene must be a Workspace2, or the cast throws.
 */
package unnamed;

import com.alravia.dbschema.schema.Connector;

import javafx.scene.Scene;

public final class ConnectSceneTask extends ConnectBaseTask {

    final ConnectorDialog dialog;
    final Scene scene;

    ConnectSceneTask(ConnectorDialog parent, Scene scene0, Connector connector) {
        super(parent, connector, null, true);
        this.dialog = parent;
        this.scene = scene0;
    }

    @Override
    protected void succeeded() {
        super.succeeded();
        new MappingEditor((Workspace2) this.scene, this.dialog.getConnector()).showDialog();
    }
}
