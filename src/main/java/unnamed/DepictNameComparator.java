/*
 * Sorts depicts by their entity's name in natural string order; Kotlin's compareValues puts a null
 * name before any non-null one.
 */
package unnamed;

import com.alravia.dbschema.diagram.model.Depict;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class DepictNameComparator implements Comparator<Depict> {
	@Override
	public int compare(Depict d1, Depict d2) {
		return ComparisonsKt.compareValues(d1.getEntity().getName(), d2.getEntity().getName());
	}
}
