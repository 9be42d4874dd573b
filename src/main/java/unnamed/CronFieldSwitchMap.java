/*
 * Maps each CronField ordinal to a switch case number; all seven constants are listed, minute
 * through year giving 1 through 7, so a slot stays 0 only if its constant is absent at run time.
 */
package unnamed;

public final class CronFieldSwitchMap {
    public static final int[] cronFieldOrdinals;

    static {
        int[] ordinals = new int[CronField.values().length];

        // NoSuchFieldError from a missing constant is caught so the other slots still fill.
        try {
            ordinals[CronField.minute.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[CronField.hour.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[CronField.dayOfWeek.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[CronField.dayOfMonth.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[CronField.dayOfYear.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[CronField.month.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[CronField.year.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        cronFieldOrdinals = ordinals;
    }
}
