package unnamed;

import com.alravia.dbschema.schema.Connector;

public final class ConnectorProvider extends ConnectorNode {
   final Workspace2 owner;

   ConnectorProvider(Workspace2 owner) {
      // owner is set before super() runs; the connector always comes from the workspace.
      this.owner = owner;
      super(owner);
   }

   @Override
   public Connector getConnector() {
      return this.owner.getConnector();
   }
}
