/*
 * List cell for connectors: a non-empty cell shows the connector's name, or "New Connection" when
 * the connector or its name is null, beside a freshly created connector icon.
 */
package unnamed;

import com.alravia.dbschema.schema.Connector;

import javafx.scene.control.ListCell;

public final class ConnectorListCell extends ListCell {

    ConnectorListCell() {
    }

    protected void updateConnectorItem(Connector connector, boolean empty) {
        super.updateItem(connector, empty);
        this.setText(null);
        this.setGraphic(null);
        if (!empty) {
            String text;
            if (connector != null && (text = connector.getName()) != null) {
                this.setText(text);
            } else {
                this.setText("New Connection");
            }
            this.setGraphic(Icons.INSTANCE.getConnectorIcon().createNode(new String[0]));
        }
    }

    @Override
    public void updateItem(Object object, boolean empty)  {
        // Items must be Connector or null, or the cast throws.
        this.updateConnectorItem((Connector)object, empty);
    }
}
