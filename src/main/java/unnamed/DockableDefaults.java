/*
 * Stateless singleton reached through INSTANCE and exposed as Dockable2.DEFAULTS.
 */
package unnamed;

public final class DockableDefaults {
    static final DockableDefaults INSTANCE = new DockableDefaults();

    private DockableDefaults() {
    }
}
