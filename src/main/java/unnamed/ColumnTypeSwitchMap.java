/*
 * Maps each ColumnType2 ordinal to a switch case number, CHAR through DATE giving 1 through 7 in
 * the order listed; any other constant, such as LONG_BINARY, stays 0.
 */
package unnamed;

public final class ColumnTypeSwitchMap {
    public static final int[] columnTypeOrdinals;

    static {
        int[] ordinals = new int[ColumnType2.values().length];

        // A constant absent at run time throws NoSuchFieldError on access; the catch leaves that
        // slot 0 and lets the remaining ones fill.
        try {
            ordinals[ColumnType2.CHAR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.VARCHAR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.BOOLEAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.BINARY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.CLOB.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.TIMESTAMP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.DATE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        columnTypeOrdinals = ordinals;
    }
}
