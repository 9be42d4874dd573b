/*
 * Orders GeneratorTable items by their table's generator order. compareValues puts null before any
 * value, so tables with no order sort first.
 */
package unnamed;

import com.alravia.dbschema.schema.GeneratorTable;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class GeneratorOrderComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Comparable firstOrder = (Comparable) ((GeneratorTable) first).getTable().getGeneratorOrder();
        Comparable secondOrder = (Comparable) ((GeneratorTable) second).getTable().getGeneratorOrder();
        return ComparisonsKt.compareValues(firstOrder, secondOrder);
    }
}
