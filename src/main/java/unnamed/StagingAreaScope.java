/*
 * Singleton DiffScope variant that prints as "StagingArea". The private constructor leaves
 * INSTANCE as the only object. equals treats every StagingAreaScope as equal, which agrees with
 * the constant hashCode.
 */
package unnamed;

public final class StagingAreaScope implements DiffScope {
    public static final StagingAreaScope INSTANCE;

    @Override
    public String toString() {
        return "StagingArea";
    }

    @Override
    public int hashCode() {
        return 1941630000;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StagingAreaScope)) {
            return false;
        }
        StagingAreaScope scope = (StagingAreaScope) o;
        return true;
    }

    static {
        INSTANCE = new StagingAreaScope();
    }

    private StagingAreaScope() {
    }
}
