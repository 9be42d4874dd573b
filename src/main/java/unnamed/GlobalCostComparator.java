/*
 * Orders layout nodes by ascending global cost, passing null to getGlobalCost for every node.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class GlobalCostComparator implements Comparator<LayoutNode> {
    @Override
    public final int compare(LayoutNode a, LayoutNode b) {
        return ComparisonsKt.compareValues(a.getGlobalCost(null), b.getGlobalCost(null));
    }
}
