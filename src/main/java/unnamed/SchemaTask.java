/*
 * Lists a schema over a database connection and relays progress to the owning RefreshTaskBase.
 * When the work finishes, it stores the listing and the warnings on that owner.
 */
package unnamed;

import com.alravia.dbschema.schema.Schema;

public final class SchemaTask extends ListingContext {

    final RefreshTaskBase owner;

    SchemaTask(Schema schema, RefreshTaskBase refreshTaskBase, QueryExecutor dbConnection) {
        super(schema, dbConnection);
        this.owner = refreshTaskBase;
    }

    @Override
    public void reportProgress(String message) {
        RefreshTaskBase.showProgress(owner, message);
    }

    @Override
    public void onFinished() {
        // The base finish runs first, so getListing and getWarnings return the values it has
        // settled.
        super.onFinished();
        owner.setListing(getListing());
        owner.setWarnings(getWarnings());
    }
}
