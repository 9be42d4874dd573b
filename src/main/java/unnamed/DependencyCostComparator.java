/*
 * Orders layout nodes by ascending dependency cost, each cost measured against the one source node
 * given at construction.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DependencyCostComparator implements Comparator<LayoutNode> {
    /**
     * The node every cost is measured from, shared by all comparisons.
     */
    final LayoutNode source;

    public DependencyCostComparator(LayoutNode source) {
        this.source = source;
    }

    @Override
    public final int compare(LayoutNode a, LayoutNode b) {
        return ComparisonsKt.compareValues(a.getDependencyCost(source), b.getDependencyCost(source));
    }
}
