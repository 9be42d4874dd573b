/*
 * Orders files by name, descending, by swapping the arguments of the ascending name comparison.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ReverseFileNameComparator implements Comparator<File> {
    @Override
    public final int compare(File f1, File f2) {
        return ComparisonsKt.compareValues(f2.getName(), f1.getName());
    }
}
