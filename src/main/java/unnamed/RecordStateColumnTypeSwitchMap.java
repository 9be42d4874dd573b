/*
 * Holds two switch lookups: LoadState with QUEUED_FOR_LOAD 1 and LOADING 2, and ColumnType2 with
 * VARCHAR 1, CLOB 2, LONG_BINARY 3, BINARY 4; unlisted constants map to 0.
 */
package unnamed;

public final class RecordStateColumnTypeSwitchMap {
    public static final int[] loadStateOrdinals;
    public static final int[] columnTypeOrdinals;

    static {
        int[] ordinals = new int[LoadState.values().length];

        try {
            ordinals[LoadState.QUEUED_FOR_LOAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[LoadState.LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        loadStateOrdinals = ordinals;
        // The local is reused for the second array only after the first has been stored in its
        // field.
        ordinals = new int[ColumnType2.values().length];

        try {
            // Numbers are local to each array: CLOB is 2 here but 5 in ColumnTypeSwitchMap.
            ordinals[ColumnType2.VARCHAR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.CLOB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.LONG_BINARY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[ColumnType2.BINARY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        columnTypeOrdinals = ordinals;
    }
}
