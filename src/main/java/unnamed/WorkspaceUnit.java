/*
 * Anything that belongs to a workspace and maps to one tree unit.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;

public interface WorkspaceUnit {
    Workspace2 getWorkspace();

    TreeUnit getUnit();
}
