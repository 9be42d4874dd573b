package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares with the given comparator first and breaks ties by
 * {@link SortableRow#getSortKey()}.
 */
public final class ChainedComparator implements Comparator {

    final Comparator primary;

    public ChainedComparator(Comparator primary) {
        this.primary = primary;
    }

    @Override
    public final int compare(Object t, Object t1) {
        int compare = this.primary.compare(t, t1);
        // compareValues treats null as the smallest value, so rows with a null sort key come first
        // among ties.
        return compare != 0 ? compare : ComparisonsKt.compareValues(((SortableRow) t).getSortKey(), ((SortableRow) t1).getSortKey());
    }
}
