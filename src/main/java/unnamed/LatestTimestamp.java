package unnamed;

import java.time.ZoneOffset;

/**
 * Returns the current time, but never a time earlier than the build time.
 */
public final class LatestTimestamp implements TimeSource {
    LatestTimestamp() {
    }

    @Override
    public long getTimeMillis() {
        long now = SystemTimeSource.INSTANCE.getTimeMillis();
        // The build time is a local date-time that is read as UTC.
        long updateTime = (GitBuildInfoLoader.INSTANCE.getBuildInfo().getBuildTimestampUtc())
                .toInstant(ZoneOffset.UTC).toEpochMilli();

        // For example, a clock at 1000 ms and a build time of 5000 ms give 5000.
        if (now < updateTime) {
            return updateTime;
        }
        else {
            return now;
        }
    }
}
