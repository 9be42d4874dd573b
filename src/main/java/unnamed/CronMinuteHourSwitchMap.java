/*
 * Switch lookup covering only minute (1) and hour (2); every other CronField ordinal, such as
 * dayOfWeek, maps to 0.
 */
package unnamed;

public final class CronMinuteHourSwitchMap {
    public static final int[] cronFieldOrdinals;

    static {
        int[] ordinals = new int[CronField.values().length];

        try {
            ordinals[CronField.minute.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            ordinals[CronField.hour.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        cronFieldOrdinals = ordinals;
    }
}
