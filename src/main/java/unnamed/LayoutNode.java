/*
 * Node handled by a layout: it can be moved, reports its position, and is scored by dependency and
 * global costs.
 */
package unnamed;

public interface LayoutNode {
    void moveTo(double x, double y);

    DoubleRect getPosition();

    boolean isMarkedForDeletion();

    double getDependencyCost(LayoutNode other);

    double getGlobalCost(String diagramName);
}
