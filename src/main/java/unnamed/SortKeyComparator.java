/*
 * Orders ListItem objects by their items' sort keys. Kotlin's compareValues places a null key
 * before any non-null key.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SortKeyComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues((Comparable) ((ListItem) first).getItem().getSortKey(), (Comparable) ((ListItem) second).getItem().getSortKey());
    }
}
