/*
 * Abstract store that reads and writes values keyed by ColumnDef and carries an enabled flag,
 * false until set, that subclasses cannot override.
 */
package unnamed;

public abstract class PropertyStore {

    private boolean enabled;

    public abstract Object get(ColumnDef property);

    public abstract void put(ColumnDef property, Object value);

    public abstract boolean isValid();

    public abstract boolean accepts(String dialect, boolean strict, boolean allowExtra);

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean b) {
        enabled = b;
    }
}
