/*
 * Four shape kinds, with Transparent last. The EnumEntries list is built once and exposed through
 * getEntries for iteration in declaration order.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShapeKind {
    Rectangle,
    Ellipse,
    Rhombus,
    Transparent;

    private static final EnumEntries<ShapeKind> entries;

    public static EnumEntries<ShapeKind> getEntries() {
        return entries;
    }

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
