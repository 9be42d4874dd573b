/*
 * Orders Command objects by their order value; Kotlin's compareValues places a null order before
 * any non-null one.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class IndexComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((Command)a).getOrder(), ((Command)b).getOrder());
    }
}
