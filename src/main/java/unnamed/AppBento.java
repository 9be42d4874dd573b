/*
 * A docking framework root whose click behavior is a new DockableClickHandler on every request.
 */
package unnamed;

import software.coley.bentofx.Bento;
import software.coley.bentofx.dockable.DockableClickBehavior;

public final class AppBento extends Bento {
    AppBento() {
    }

    @Override
    public DockableClickBehavior getClickBehavior() {
        return new DockableClickHandler();
    }
}
