/*
 * Singleton DiffScope variant that prints as "Conflicting". The private constructor leaves
 * INSTANCE as the only object. equals accepts any ConflictingScope, which agrees with the fixed
 * hashCode.
 */
package unnamed;

public final class ConflictingScope implements DiffScope {
    public static final ConflictingScope INSTANCE;

    @Override
    public String toString() {
        return "Conflicting";
    }

    @Override
    public int hashCode() {
        return 362948504;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConflictingScope)) {
            return false;
        }
        ConflictingScope scope = (ConflictingScope) o;
        return true;
    }

    static {
        INSTANCE = new ConflictingScope();
    }

    private ConflictingScope() {
    }
}
