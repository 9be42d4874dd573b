/*
 * List cell for database names that greys out the names the dialog reports as system databases.
 * The text-gray class is removed on every update before it is re-added, so a reused cell does not
 * keep it. A system name N is shown as "N (A)", where A is the system-databases alias of the Dbms
 * for the connector's db id.
 */
package unnamed;

import com.alravia.dbschema.dbms.Dbms;

import javafx.scene.control.ListCell;

public final class DatabaseNameListCell extends ListCell {

    final ConnectorDialog parent;

    public DatabaseNameListCell(ConnectorDialog connectorDialog) {
        super();
        this.parent = connectorDialog;
    }

    protected void updateDatabaseItem(String string, boolean empty) {
        super.updateItem(string, empty);
        this.setText(string);
        this.getStyleClass().remove("text-gray");
        if (string != null && ConnectorDialog.isSystemDatabase(this.parent, string)) {
            this.getStyleClass().add("text-gray");
            Dbms.Companion.get(this.parent.getConnector().getDbId());
            this.setText(string + " (" + Dbms.Companion.get(this.parent.getConnector().getDbId()).getSystemDatabasesAlias().value() + ")");
        }
    }

    @Override
    public void updateItem(Object object, boolean empty)  {
        this.updateDatabaseItem((String)object, empty);
    }
}
