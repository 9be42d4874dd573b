/*
 * Base for layout strategies that turn a Drawing into LayoutNode objects, with a separate method
 * for the root node. Each builder records its creation time in epoch milliseconds.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.Drawing;

public abstract class LayoutBuilder {
    private final long createdAt;

    public abstract boolean isEnabled();

    public abstract LayoutNode createLayoutNode(Drawing source);

    public abstract LayoutNode createRootNode(Drawing source);

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public LayoutBuilder() {
        this.createdAt = System.currentTimeMillis();
    }
}
