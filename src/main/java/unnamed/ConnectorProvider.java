/*
 * Connector node bound to one workspace; getConnector asks that workspace on each call instead of
 * caching the result.
 */
package unnamed;

import com.alravia.dbschema.schema.Connector;

public final class ConnectorProvider extends ConnectorNode {
   final Workspace2 owner;

   ConnectorProvider(Workspace2 owner) {
      // The connector always comes from the workspace.
      super(owner);
      this.owner = owner;
   }

   @Override
   public Connector getConnector() {
      return this.owner.getConnector();
   }
}
