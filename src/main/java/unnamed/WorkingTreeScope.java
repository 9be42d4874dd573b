/*
 * Singleton DiffScope variant that prints as "WorkingTree". With the private constructor, INSTANCE
 * is the only object. equals returns true for any WorkingTreeScope, consistent with the fixed
 * hashCode.
 */
package unnamed;

public final class WorkingTreeScope implements DiffScope {
    public static final WorkingTreeScope INSTANCE;

    @Override
    public String toString() {
        return "WorkingTree";
    }

    @Override
    public int hashCode() {
        return 2046244663;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkingTreeScope)) {
            return false;
        }
        WorkingTreeScope scope = (WorkingTreeScope) o;
        return true;
    }

    static {
        INSTANCE = new WorkingTreeScope();
    }

    private WorkingTreeScope() {
    }
}
