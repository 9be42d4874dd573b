/*
 * Singleton holding two fixed delays, both in milliseconds.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

final class Durations {
    public static final Durations INSTANCE = new Durations();

    private Durations() {
    }

    /**
     * 20 minutes, which is 1,200,000 ms.
     */
    private static final long SHORT_DELAY = TimeUnit.MINUTES.toMillis(20);

    public final long getShortDelay() {
        return SHORT_DELAY;
    }

    /**
     * One hour, which is 3,600,000 ms.
     */
    private static final long LONG_DELAY = TimeUnit.HOURS.toMillis(1);

    public final long getLongDelay() {
        return LONG_DELAY;
    }
}
