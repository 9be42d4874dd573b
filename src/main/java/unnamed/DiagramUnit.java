/*
 * Tree unit that also gives access to a Diagram.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.TreeUnit;
import com.alravia.dbschema.schema.Diagram;

public interface DiagramUnit extends TreeUnit {
    Diagram getDiagram();
}
