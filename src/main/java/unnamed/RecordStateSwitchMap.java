/*
 * Maps LoadState ordinals to switch case numbers INSERT 1, DONE 2, FRESH 3, QUEUED_FOR_LOAD 4,
 * LOADING 5, TIMEOUT 6, FAILED 7; any other constant stays 0.
 */
package unnamed;

public final class RecordStateSwitchMap {
    public static final int[] loadStateOrdinals;

    static {
        int[] ordinals = new int[LoadState.values().length];

        // Case numbers belong to this map only: QUEUED_FOR_LOAD is 4 here but 1 in
        // RecordStateColumnTypeSwitchMap. A missing constant is caught and leaves its slot 0.
        try {
            ordinals[LoadState.INSERT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[LoadState.DONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[LoadState.FRESH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[LoadState.QUEUED_FOR_LOAD.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[LoadState.LOADING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[LoadState.TIMEOUT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[LoadState.FAILED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        loadStateOrdinals = ordinals;
    }
}
