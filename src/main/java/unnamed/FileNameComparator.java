/*
 * Orders files by bare name, ascending, using case-sensitive String ordering; parent directories
 * are ignored.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FileNameComparator implements Comparator<File> {
    @Override
    public final int compare(File f1, File f2) {
        return ComparisonsKt.compareValues(f1.getName(), f2.getName());
    }
}
