/*
 * Connector node tied to a workspace whose connector is the owner's schema connector, looked up on
 * every call.
 */
package unnamed;

import com.alravia.dbschema.schema.Connector;

public final class SchemaConnectorProvider extends ConnectorNode {
   final ConnectorOwner owner;

   SchemaConnectorProvider(ConnectorOwner owner, Workspace2 workspace) {
      super(workspace);
      this.owner = owner;
   }

   @Override
   public Connector getConnector() {
      return this.owner.getSchemaConnector();
   }
}
