/*
 * Sorts SortableRow objects so that higher indices come first.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders rows by descending index.
 */
public final class IndexComparator2 implements Comparator {

    @Override
    public final int compare(Object t, Object t1) {
        // Swapping t and t1 reverses the order: rows with indices 5 and 2 compare as 2 against 5,
        // which gives a negative result.
        return ComparisonsKt.compareValues(Integer.valueOf(((SortableRow) t1).getIndex()), Integer.valueOf(((SortableRow) t).getIndex()));
    }
}
